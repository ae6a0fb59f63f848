package com.pribenor.weshoplib.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Chinese text in pinyin (pinyin4j), for sorting and indexing names by their first letter.
 */
class TextPinyinUtil private constructor() {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** [text] with each Chinese character replaced by its (first) pinyin; other characters stay. */
    fun getPinyin(text: String): String {
        val result = StringBuilder()
        for (c in text) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            result.append(if (pinyin.isNullOrEmpty()) c.toString() else pinyin[0])
        }
        return result.toString()
    }

    companion object {
        private val shared by lazy { TextPinyinUtil() }

        fun getInstance() = shared
    }
}
