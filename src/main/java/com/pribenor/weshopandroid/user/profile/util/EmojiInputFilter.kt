package com.pribenor.weshopandroid.user.profile.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps emoji out of a text field: typed or pasted text loses its emoji (pictographs, symbols and
 * dingbats, flags, and the joiners and selectors that build them) and keeps every other character.
 */
class EmojiInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var removed = false
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            if (isEmoji(codePoint)) removed = true else kept.appendCodePoint(codePoint)
            i += Character.charCount(codePoint)
        }
        // null accepts the input as it is
        return if (removed) kept else null
    }

    private fun isEmoji(codePoint: Int) = codePoint in 0x1F000..0x1FAFF // pictographs, emoticons, flags
            || codePoint in 0x2600..0x27BF // symbols and dingbats
            || codePoint in 0x2B00..0x2BFF // arrows, stars, squares
            || codePoint in 0xE0020..0xE007F // tag characters
            || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3 // joiner, selector, keycap
}
