package app

import android.app.Application
import di.BeaconInitProvider
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * The application Robolectric makes for each test. It does what Android does at a process start
 * and Robolectric does not: it creates the manifest's content providers, so the SDK starts itself;
 * the SDK's Koin ends with the application.
 */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(BeaconInitProvider::class.java)
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
