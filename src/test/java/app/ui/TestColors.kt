package app.ui

import android.graphics.Color
import app.presentation.common.InputColors

/** Fixed colours for the view helpers under test. */
object TestColors : InputColors {
    override val primaryColor = Color.rgb(20, 60, 200)
    override val primaryDarkColor = Color.rgb(10, 30, 100)
    override val toolbarTextColor = Color.WHITE
    override fun setPrimaryColor(color: Int) = Unit
}
