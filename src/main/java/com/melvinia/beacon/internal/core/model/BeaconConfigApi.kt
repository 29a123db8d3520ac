package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.FocusMode

/**
 * A beacon's configuration as the API sends it. One without an id is not valid.
 */
data class BeaconConfigApi(
    val id: String = "",
    val companyName: String = "",
    val messagingEnabled: Boolean = false,
    val messaging: MessagingConfigApi = MessagingConfigApi(),
    val docsEnabled: Boolean = false,
    val docsConfig: DocsConfigApi = DocsConfigApi(),
    val display: DisplayConfigApi = DisplayConfigApi(),
    val labels: LabelsConfigApi = LabelsConfigApi()
) {
    fun isValid() = id.isNotBlank()

    /**
     * Messaging stays on only if the overrides allow it too.
     */
    fun withOverrides(overrides: BeaconConfigOverrides) =
        copy(messagingEnabled = messagingEnabled && (overrides.messagingEnabled ?: true))
}

data class MessagingConfigApi(
    val authType: BeaconAuthType = BeaconAuthType.BASIC,
    val contactForm: ContactFormConfigApi = ContactFormConfigApi(),
    val chat: ChatConfigApi = ChatConfigApi()
)

data class DocsConfigApi(val baseDocsUrl: String = "")

data class DisplayConfigApi(val color: String = "", val focusMode: FocusMode = FocusMode.NEUTRAL)

/**
 * The configuration stored until a real one is fetched.
 */
val invalidBeacon = BeaconConfigApi()
