package app.presentation.common

/**
 * Theme colors shared by Beacon screens and the custom tab toolbar.
 */
internal interface InputColors {
    val primaryColor: Int
    val primaryDarkColor: Int
    val toolbarTextColor: Int

    fun setPrimaryColor(color: Int)
}
