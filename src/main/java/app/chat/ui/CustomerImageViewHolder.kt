/*
 * Binds a customer-sent image into a chat row by starting the picture load and then styling the
 * row as failed or sent from the event status. The source is the event's preview URI when it has
 * one and its URL otherwise. shouldTransform then chooses between the loader's transforming call
 * and its direct call. Every load reports success to onSuccessLoadingImage. The image's own click
 * listener is set on every bind, while the root listener is set only for failed uploads and is
 * cleared otherwise.
 */
package app.chat.ui

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.chat.model.AttachmentUi
import app.presentation.common.ImageLoader
import app.presentation.common.LocalizedStrings
import app.ui.extensions.hide
import app.ui.extensions.showView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * onImageTap receives the attachment URL together with the image view.
 * attachmentUploadFailsListener receives the whole event when the root of a failed row is tapped.
 */
@Suppress("ComplexCondition")
internal class CustomerImageViewHolder(
    override val containerView: View,
    private val attachmentUploadFailsListener: (AttachmentUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : ChatItemViewHolder<AttachmentUi>(containerView), KoinComponent {

    /**
     * Koin resolves this lazily on first access, which is the first failed binding.
     */
    private val strings: LocalizedStrings by inject()

    private fun bindStatusText() {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).text =
            strings.getAttachmentUploadError()

        containerView.findViewById<TextView>(R.id.chatItemStatusText).showView()
    }

    /**
     * Passes the image view looked up by id rather than the tapped view. Both are the same view,
     * because this handler is only attached to that image.
     */
    private fun onImageClick(event: AttachmentUi, view: View) {
        onImageTap(event.url, containerView.findViewById(R.id.chatItemImageCustomer))
    }

    /**
     * Every loader call reports success here, and this shows itemView, the whole row, not only the
     * image.
     */
    private fun onSuccessLoadingImage() {
        itemView.showView()
    }

    /**
     * Used only when a preview URI exists. When shouldTransform is true it calls loadUri,
     * otherwise loadUriDirect, with the same success callback either way.
     */
    private fun loadImage(event: AttachmentUi, uri: Uri) {
        if (event.shouldTransform()) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
                .loadUri(
                    uri,
                    this::onSuccessLoadingImage
                )
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
                .loadUriDirect(
                    uri,
                    this::onSuccessLoadingImage
                )
        }
    }

    private fun onFailureClick(event: AttachmentUi, view: View) {
        attachmentUploadFailsListener(event)
    }

    /**
     *
     * Views UI modifiers
     */
    private fun bindFailedBubble(event: AttachmentUi) {
        // A same-author follow-up gets the compact margin and the normal failed drawable.
        // Otherwise the row gets the default margin and the initial failed drawable.
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            onDefault = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            }
        )
    }

    /**
     * Only the root reports the failure. The image keeps the listener set in bind, so a tap on the
     * picture itself is handled by onImageTap even in the failed state.
     */
    private fun bindFailedAttachment(event: AttachmentUi) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            onFailureClick(event, it)
        }

        bindStatusText()
        bindFailedBubble(event)
    }

    /**
     * Bind image attachment to UI
     */
    private fun bindImage(event: AttachmentUi) {
        // A null preview URI falls back to loading the remote event.url.
        when (val previewUri = event.previewUri()) {
            null -> bindImagePlaceholder(event)
            else -> loadImage(event, previewUri)
        }
    }

    /**
     * Loads event.url and follows the same transform rule as loadImage: loadUrl when
     * shouldTransform is true, loadUrlDirect otherwise.
     */
    private fun bindImagePlaceholder(event: AttachmentUi) {
        if (event.shouldTransform()) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
                .loadUrl(
                    event.url,
                    this::onSuccessLoadingImage
                )
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
                .loadUrlDirect(
                    event.url,
                    this::onSuccessLoadingImage
                )
        }
    }

    /**
     * The callbacks are empty, so only the bottom margin changes here; the sent path never assigns
     * a bubble background.
     */
    private fun bindBubble(event: AttachmentUi) {
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {},
            onDefault = {}
        )
    }

    private fun bindSentStatus(event: AttachmentUi) {
        // Hidden and cleared explicitly because a recycled holder may still show error text and
        // report taps from a previous failed binding.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)

        bindBubble(event)
    }

    /**
     * The click listener, clipping and description are set before the load and before the status
     * branch, so they apply in both states.
     */
    override fun bind(event: AttachmentUi) {
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).setOnClickListener {
            onImageClick(event, it)
        }

        // Clips the drawn image to the view's outline, so the picture stays inside the view's
        // outline shape.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).clipToOutline = true

        // Set the imageContentDescription from the AttachmentUi onBind
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).contentDescription = event.fileName

        bindImage(event)

        // Any status other than FAILED takes the sent path.
        when (event.status) {
            ChatEventStatus.FAILED -> {
                bindFailedAttachment(event)
            }

            else -> {
                bindSentStatus(event)
            }
        }
    }
}
