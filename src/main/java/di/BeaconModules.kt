/*
 * Declares the SDK's Koin graph: the preferences store, JSON parser and UI helpers, the HTTP
 * client and Retrofit API, use cases and reducers, chat and realtime services, and notifications.
 * A single entry is created once and then shared, while a factory entry is built anew on each
 * request. Each get() fills a constructor argument by its type. The Retrofit API depends on the
 * shared OkHttp client, which reads the stored logs flag when first built; Pusher reads
 * BeaconSettings when first built.
 */
package di

import android.content.Context
import app.beacon.datastore.BeaconPreferencesStore
import app.beacon.datastore.JsonConverter
import app.beacon.store.ReducerErrorLogger
import app.coroutines.AppCoroutineScope
import app.coroutines.DispatcherProvider
import app.mvi.MviCoroutineConfig
import app.mvi.MviViewModel
import app.network.DeviceIdInterceptor
import app.network.HttpClientBuilder
import app.network.SdkInformationInterceptor
import app.network.UserAgentInterceptor
import chatagents.ChatAgentAvailabilityUseCase
import chatstate.ChatStateProvider
import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.realtime.MessageCountChecker
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.melvinia.beacon.internal.data.realtime.RealtimeEventParser
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPresenceChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPrivateChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import config.GetConfigUseCase
import config.HomeInitUseCase
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import cookie.CookieInterceptor
import drafts.DraftsProvider
import app.presentation.common.AttachmentHelper
import app.presentation.common.ConfiguredBeaconColors
import app.presentation.common.CustomTabsLauncher
import app.presentation.common.ExternalLinkHandler
import app.presentation.common.FileSystem
import app.presentation.common.ImageDownloader
import app.presentation.common.InputColors
import app.presentation.common.LocalizedStrings
import app.presentation.common.UriPermissionHandler
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import json.JsonParser
import navigation.Navigator
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import notifications.BasicNotificationHandler
import notifications.MessagingNotificationHandler
import org.koin.dsl.module
import platform.AndroidNotifications
import repository.ChatRepository
import state.ChatState
import state.HelpBot
import usecase.AgentTypingUseCase
import usecase.MessageAddedUseCase
import usecase.MessageCountCheckerUseCase
import usecase.MessageUpdatedUseCase
import usecase.StartChatUseCase
import retrofit2.Retrofit
import search.SearchArticlesUseCase
import usecase.LoadMessageFormUseCase
import usecase.SaveDraftMessageFormUseCase
import usecase.SendMessageUseCase
import usecase.SendReplyUseCase
import store.DataStore

/**
 * File name of the private SharedPreferences behind the DataStore.
 */
private const val PREFERENCES_NAME = "com.melvinia.beacon"
/**
 * Reply drafts live in a separate preferences file, apart from the main store.
 */
private const val DRAFTS_NAME = "com.melvinia.beacon.drafts"
/**
 * Application key passed to the Pusher client.
 */
private const val REALTIME_APP_KEY = "beacon-android"

/**
 * Everything the SDK creates. Colours and strings are made anew for each screen, so a screen
 * follows the configuration stored last.
 */
internal val beaconModule = module {
    // One store for the whole process, so every use case reads and writes the same preferences.
    single<DataStore> {
        BeaconPreferencesStore(androidContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }
    single<JsonParser> { JsonConverter }
    factory<InputColors> { ConfiguredBeaconColors(androidContext(), get()) }
    factory { LocalizedStrings(androidContext().resources, get()) }
    single { Navigator() }
    factory { CustomTabsLauncher(androidContext(), get()) }
    factory { ExternalLinkHandler(get()) }
    // FileSystem is shared and builds its own URI permission handler, which is not registered in
    // the module.
    single { FileSystem(androidContext(), UriPermissionHandler(androidContext())) }
    factory { AttachmentHelper(get(), get(), get(), get()) }
    factory { ImageDownloader(androidContext()) }

    single { AppCoroutineScope() }
    // Each request gets a new DispatcherProvider and ReducerErrorLogger.
    factory { MviCoroutineConfig(DispatcherProvider(), get(), ReducerErrorLogger()) }
    // Named so this view model can be requested apart from other MviViewModel entries; each
    // request builds a new ChatHeaderReducer.
    factory(named("CV_CHAT_HEADER")) { MviViewModel(ChatHeaderReducer(get(), get())) }

    // One SDKInformation instance feeds both the user agent and the SDK identifier interceptors.
    // The logs flag is read only once, when the client is first built.
    single {
        val sdk = SDKInformation()
        HttpClientBuilder()
            .setUserAgentInterceptor(UserAgentInterceptor(get(), DeviceInformation(), sdk))
            .setDeviceIdInterceptor(DeviceIdInterceptor(get()))
            .setCookieInterceptor(CookieInterceptor())
            .setSdkIdentifierInterceptor(SdkInformationInterceptor(sdk))
            .setLogsEnabled(get<DataStore>().logsEnabled)
            .build()
    }
    // The base URL is taken from BeaconSettings on first creation, so settings must be set before
    // then, and Retrofit requires that URL to end in a slash.
    single<BeaconApi> {
        Retrofit.Builder()
            .baseUrl(BeaconSettings.apiUrl)
            .client(get())
            .addConverterFactory(get<JsonParser>().retrofitFactory)
            .build()
            .create(BeaconApi::class.java)
    }
    // Use cases and the home reducer are factories, so each caller gets a fresh instance over the
    // shared store and API.
    factory { GetConfigUseCase(get(), get()) }
    factory { ChatAgentAvailabilityUseCase(get(), get()) }
    factory { HomeInitUseCase(get(), get(), get()) }
    factory { SearchArticlesUseCase(get(), get()) }
    factory { ChatStateProvider(get()) }
    factory { HomeReducer(get(), get(), get(), get(), get(), get()) }

    factory { LoadMessageFormUseCase(get()) }
    factory { SaveDraftMessageFormUseCase(get()) }
    factory { SendMessageUseCase(get(), get()) }
    // Takes homeIsBackNav as a parameter, so callers must pass it, for example with get {
    // parametersOf(true) }; the other five arguments come from the graph.
    factory { (homeIsBackNav: Boolean) -> SendMessageReducer(homeIsBackNav, get(), get(), get(), get(), get()) }
    factory { SendReplyUseCase(get(), get()) }
    // One shared provider over its own drafts preferences file.
    single { DraftsProvider(androidContext().getSharedPreferences(DRAFTS_NAME, Context.MODE_PRIVATE)) }
    factory { ComposeReplyReducer(get(), get(), get(), get()) }

    // Chat state holders are single, so every dependent gets the same instance of each.
    single { ChatDatastore() }
    single { ChatEventDao() }
    single { ChatState() }
    single { ChatRepository(get(), get(), get()) }
    single { MessageAddedUseCase(get(), get(), get(), get()) }
    // The parser, help bot and the typing, update and start-chat use cases are built inline and
    // not registered, so nothing else can get them.
    single {
        RealtimeEventHandler(get(), RealtimeEventParser(get()), get(), HelpBot(get(), get(), get()), AgentTypingUseCase(get()),
            get(), MessageUpdatedUseCase(get()), get(), StartChatUseCase(get(), get()))
    }
    single { PusherAuthorizer(get(), get(), get()) }
    // Host, ports and TLS come from BeaconSettings on first creation; ws and wss use the same
    // port, and channel authorization goes through the shared PusherAuthorizer.
    single {
        val options = PusherOptions()
            .setHost(BeaconSettings.realtimeHost)
            .setWsPort(BeaconSettings.realtimePort)
            .setWssPort(BeaconSettings.realtimePort)
            .setUseTLS(BeaconSettings.realtimeTls)
            .setChannelAuthorizer(get<PusherAuthorizer>())
        Pusher(REALTIME_APP_KEY, options)
    }
    single {
        PusherService(get(), PusherPresenceChannelEventListener(get(), get()), PusherPrivateChannelEventListener(get()), get(), get(), get())
    }
    single { MessageCountChecker(MessageCountCheckerUseCase(get(), get(), get(), get()), ChatErrorHandler()) }
    single { ChatEventSynchronizerService(get(), get()) }
    single { ChatActivityForegroundStatusMonitor() }

    // Notification helpers are factories bound to the application context.
    factory { AndroidNotifications(androidContext(), get()) }
    factory { MessagingNotificationHandler(androidContext(), get(), get(), get()) }
    factory { BasicNotificationHandler(androidContext(), get(), get(), get()) }
}
