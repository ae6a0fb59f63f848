/*
 * Parses HTML with HtmlParser.parse and checks the element list it returns, one element for each
 * top-level node. A heading is expected to keep its inner HTML as a string, and a paragraph to
 * become styled text with bold as a StyleSpan. An image takes its src and numeric size, with a
 * height that is not a number read as 0. Loose text becomes a paragraph with its entities decoded.
 */
package io.github.sydelor.richeditor.html

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HtmlParserTest {

    @Test
    fun topLevelNodesBecomeHeadingParagraphImageAndTextElements() {
        val elements = HtmlParser.parse(
            "<h1>Title <b>x</b></h1><p>a <b>b</b></p><img src=\"http://h/i.jpg\" width=\"800\" height=\"auto\">loose &lt;t&gt;"
        )!!
        assertEquals(4, elements.size)
        assertEquals("Title <b>x</b>", (elements[0] as HElement).html)
        val paragraph = (elements[1] as PElement).text as Spanned
        assertEquals("a b", paragraph.toString())
        val bold = paragraph.getSpans(0, paragraph.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        // The bold span starts at index 2, after "a" and the space.
        assertEquals(2, paragraph.getSpanStart(bold))
        val image = elements[2] as ImgElement
        assertEquals(listOf<Any>("http://h/i.jpg", 800, 0), listOf<Any>(image.imgUrl, image.width, image.height))
        assertEquals("loose <t>", (elements[3] as PElement).text)
    }

    @Test
    fun emptyInputOrABodyWithoutChildrenGivesNull() {
        // Null input, empty input and a body with no children each give null rather than an empty
        // list.
        assertNull(HtmlParser.parse(null))
        assertNull(HtmlParser.parse(""))
        assertNull(HtmlParser.parse("<html><head></head><body></body></html>"))
    }
}
