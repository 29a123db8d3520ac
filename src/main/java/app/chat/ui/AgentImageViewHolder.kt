/*
 * Binds an agent's image attachment row. Each bind resets the error and downloading panels, fills
 * in localized texts, starts loading the picture from event.url, and then sets up the avatar.
 * Loading goes through ImageLoader with onStart, onSuccessLoadingImage and onError callbacks,
 * which switch between the downloading panel and the error panel with its tap-to-retry. The bound
 * item is kept in attachmentUi so that bindStrings and the retry handler can read it after bind
 * returns.
 */
package app.chat.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.IdRes

import app.chat.model.AttachmentUi
import app.presentation.common.ImageLoader
import app.presentation.common.LocalizedStrings
import app.ui.extensions.hide
import app.ui.extensions.showView
import app.ui.extensions.setInvisible

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class AgentImageViewHolder(
    override val containerView: View,
    private val onImageTap: (String, View) -> Unit
) : ChatItemViewHolder<AttachmentUi>(containerView),
    LayoutContainer, KoinComponent {
    // Views looked up once per id and reused on later binds.
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Caches only non-null lookups. An absent id returns null, and the cast at the call site then
     * throws.
     */
    fun findCachedView(@IdRes id: Int): View? {
        return viewCache[id] ?: containerView?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Reading this before the first bind throws, which is why bind assigns it before bindStrings
     * or any load callback can use it.
     */
    private lateinit var attachmentUi: AttachmentUi

    // Resolved from the component's own scope when it has one, otherwise from the root scope.
    // Evaluated once, on first use in bindStrings; later binds reuse the same instance.
    private val strings: LocalizedStrings by inject()

    /**
     * Used for remote items and differs from loadImage only in calling loadUrl. Both build a fresh
     * ImageLoader around the same image view on each call.
     */
    private fun loadRemoteImage(url: String) {
        val chatItemImageAgent = findCachedView(R.id.chatItemImageAgent) as ImageView
        val imageLoader = ImageLoader(chatItemImageAgent)
        imageLoader.loadUrl(
            url,
            onSuccess = this::onSuccessLoadingImage,
            onError = this::onError,
            onStart = this::onStart
        )
    }

    private fun loadImage(url: String) {
        val chatItemImageAgent = findCachedView(R.id.chatItemImageAgent) as ImageView
        val imageLoader = ImageLoader(chatItemImageAgent)
        imageLoader.loadUrlDirect(
            url,
            onSuccess = this::onSuccessLoadingImage,
            onError = this::onError,
            onStart = this::onStart
        )
    }

    /**
     * Hides the progress panel, shows the error panel and arms retry. The retry reads attachmentUi
     * when tapped, so it loads the url of whatever item is bound at that moment, and it goes
     * through loadImage.
     */
    private fun onError() {
        val chatItemDownloadingContainer = findCachedView(R.id.chatItemDownloadingContainer) as LinearLayout
        chatItemDownloadingContainer.hide()
        val chatItemTapToRetry = findCachedView(R.id.chatItemTapToRetry) as RelativeLayout
        chatItemTapToRetry.setOnClickListener { loadImage(attachmentUi.url) }
        val chatItemImageErrorContainer = findCachedView(R.id.chatItemImageErrorContainer) as LinearLayout
        chatItemImageErrorContainer.showView()
    }

    /**
     * Passed as onStart to every load, retries included. It clears any earlier error panel before
     * showing progress.
     */
    private fun onStart() {
        val chatItemImageErrorContainer = findCachedView(R.id.chatItemImageErrorContainer) as LinearLayout
        chatItemImageErrorContainer.hide()
        val chatItemDownloadingContainer = findCachedView(R.id.chatItemDownloadingContainer) as LinearLayout
        chatItemDownloadingContainer.showView()
    }

    /**
     * Only the progress panel needs hiding, because bind and onStart have already hidden the error
     * panel.
     */
    private fun onSuccessLoadingImage() {
        val chatItemDownloadingContainer = findCachedView(R.id.chatItemDownloadingContainer) as LinearLayout
        chatItemDownloadingContainer.hide()
    }

    private fun bindAuthorAvatar(event: AttachmentUi) {
        val chatItemRootContainer = findCachedView(R.id.chatItemRootContainer) as RelativeLayout
        // hideAvatar only makes the avatar invisible. showAvatar renders the author's picture or
        // initials and then reveals it.
        val hideAvatar: () -> Unit =
            {
                val chatItemAuthorAvatar =
                    findCachedView(R.id.chatItemAuthorAvatar) as AvatarView
                chatItemAuthorAvatar.setInvisible()
            }
        val showAvatar: () -> Unit =
            {
                val chatItemAuthorAvatar =
                    findCachedView(R.id.chatItemAuthorAvatar) as AvatarView
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    event.author.avatar,
                    event.author.initials
                )
                chatItemAuthorAvatar.showView()
            }
        // setupViewDependingOnPreviousMessage decides from isPreviousMessageFromSameAuthor whether
        // the avatar is hidden or drawn.
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            event.isPreviousMessageFromSameAuthor,
            hideAvatar,
            showAvatar
        )
    }

    /**
     * Fills the three panel labels from strings, which is resolved through Koin on first use. The
     * file name becomes the image's content description for accessibility services.
     */
    private fun bindStrings() {
        val chatItemTapToRetryText = findCachedView(R.id.chatItemTapToRetryText) as TextView
        chatItemTapToRetryText.text = strings.getChatTapToRetry()
        val chatItemImageDownloadFailed = findCachedView(R.id.chatItemImageDownloadFailed) as TextView
        chatItemImageDownloadFailed.text = strings.getImageAttachmentDownloadFailed()
        val chatItemDownloadingText = findCachedView(R.id.chatItemDownloadingText) as TextView
        chatItemDownloadingText.text = strings.getImageAttachmentDownloading()
        val chatItemImageAgent = findCachedView(R.id.chatItemImageAgent) as ImageView
        chatItemImageAgent.contentDescription = attachmentUi.fileName
    }

    override fun bind(event: AttachmentUi) {
        (findCachedView(R.id.chatItemImageAgent) as ImageView)
                .setOnClickListener {
                    // Passes the current event's url together with the image view itself to
                    // onImageTap.
                    onImageTap(event.url, findCachedView(R.id.chatItemImageAgent) as ImageView)
                }
        val chatItemImageAgent = findCachedView(R.id.chatItemImageAgent) as ImageView
        // Makes the image draw clipped to the view's outline.
        chatItemImageAgent.clipToOutline = true

        // Both panels start hidden, so a recycled row shows nothing from the previous item until
        // the new load reports progress or failure.
        val chatItemImageErrorContainer = findCachedView(R.id.chatItemImageErrorContainer) as LinearLayout
        chatItemImageErrorContainer.hide()

        val chatItemDownloadingContainer = findCachedView(R.id.chatItemDownloadingContainer) as LinearLayout
        chatItemDownloadingContainer.hide()

        // Must come before bindStrings, which reads attachmentUi.fileName.
        attachmentUi = event
        bindStrings()

        // A remote item goes loadRemoteImage → loadUrl; a local one goes loadImage →
        // loadUrlDirect.
        if (event.isRemote) {
            loadRemoteImage(event.url)
        } else {
            loadImage(event.url)
        }

        bindAuthorAvatar(event)
    }
}
