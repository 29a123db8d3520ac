package app.presentation.common

/**
 * Theme colors shared by Beacon screens and the custom tab toolbar.
 */
interface InputColors {
    val primaryColor: Int
    val primaryDarkColor: Int
    val toolbarTextColor: Int

    fun setPrimaryColor(color: Int)

    // Surfaces painted in the brand colour carry the toolbar's contrast colour on them.
    val backgroundColor: Int get() = primaryColor
    val textColor: Int get() = toolbarTextColor
    val focusedColor: Int get() = primaryColor
    val headerBackground: Int get() = primaryColor
    val iconTint: Int get() = toolbarTextColor

    fun getBrandColor(): Int = primaryColor
}
