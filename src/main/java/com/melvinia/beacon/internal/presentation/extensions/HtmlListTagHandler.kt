package com.melvinia.beacon.internal.presentation.extensions

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders lists of HTML text: bullets for `<ul>`, numbers for `<ol>`, nested lists indented.
 * The platform renders the standard tags itself, so they are first renamed to tags of our own.
 */
class HtmlListTagHandler : Html.TagHandler {

    // One entry per open list: the next number of an ordered list, or UNORDERED.
    private val lists = ArrayDeque<Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag.lowercase()) {
            UL -> if (opening) lists.addLast(UNORDERED) else lists.removeLastOrNull()
            OL -> if (opening) lists.addLast(1) else lists.removeLastOrNull()
            LI -> {
                if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
                if (opening) {
                    output.append(INDENT.repeat((lists.size - 1).coerceAtLeast(0)))
                    val number = lists.lastOrNull() ?: UNORDERED
                    if (number == UNORDERED) {
                        output.append("• ")
                    } else {
                        output.append("$number. ")
                        lists[lists.lastIndex] = number + 1
                    }
                }
            }
        }
    }

    companion object {
        private const val UL = "hs_ul"
        private const val OL = "hs_ol"
        private const val LI = "hs_li"
        private const val UNORDERED = 0
        private const val INDENT = "    "
        private val listTag = Regex("<(/?)(ul|ol|li)\\b", RegexOption.IGNORE_CASE)

        fun replaceHtmlListTagsWithCustomListTags(html: String): String =
            listTag.replace(html) { "<${it.groupValues[1]}hs_${it.groupValues[2].lowercase()}" }
    }
}
