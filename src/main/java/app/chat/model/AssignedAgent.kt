package app.chat.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The author of a chat event: an agent, or the customer.
 */
@Parcelize
data class AssignedAgent(
    val name: String?,
    val avatar: String? = null,
    val isCustomer: Boolean = false,
    val showsName: Boolean = true
) : Parcelable {

    /**
     * The first letters of the first two words of the name, such as "AB" for "Ana Bell".
     */
    @IgnoredOnParcel
    val initials: String? = name?.split(' ')?.filter { it.isNotBlank() }?.take(2)
        ?.joinToString("") { it.first().uppercase() }?.ifEmpty { null }
}
