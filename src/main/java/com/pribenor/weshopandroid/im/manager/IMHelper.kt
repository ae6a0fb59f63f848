/*
 * Turns the contents of an edit box into one IM message whose elements follow the reading order of
 * the text. genTextMsg collects every ImageSpan in the text and has sortByIndex order them by
 * start offset. It then walks the spans with a cursor: the text before each span becomes a text
 * element, and the span itself becomes a face element. Any text left after the last span is added
 * at the end.
 */
package com.pribenor.weshopandroid.im.manager

import android.text.Editable
import android.text.style.ImageSpan
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import java.nio.charset.Charset

object IMHelper {
    /**
     * 通过编辑框中的内容生成文本消息
     */
    fun genTextMsg(s: Editable):TIMMessage{
        val message = TIMMessage()
        //混合消息需要逐个解析
        var currentPosition = 0
        val spans = s.getSpans(0,s.length,ImageSpan::class.java)
        //按图片在文本中的位置先后进行排序，方便按顺序解析成消息
        val sortedSpans = sortByIndex(s,spans)
        for (imgSpan:ImageSpan in sortedSpans){
            //有图片,从图片开始需要重新生成一个文本消息
            val start = s.getSpanStart(imgSpan)
            val end = s.getSpanEnd(imgSpan)
            //加入之间的文本
            if (currentPosition < start){
                val textElem = TIMTextElem()
                textElem.text = s.subSequence(currentPosition,start).toString()
                message.addElement(textElem)
            }

            val imgElem = TIMFaceElem()
            //index由span覆盖的文本解析而来，在收到消息时用来表示与之对应的按钮下标
            imgElem.index = s.subSequence(start,end).toString().toInt()
            // data固定为"表情"的UTF-8字节
            imgElem.data = "表情".toByteArray(Charset.forName("UTF-8"))
            message.addElement(imgElem)

            currentPosition = end
        }

        // Covers the tail after the last span, or the whole text when there are no spans; an empty
        // text gives a message with no elements.
        if (currentPosition < s.length){
            val textElem = TIMTextElem()
            textElem.text = s.subSequence(currentPosition,s.length).toString()
            message.addElement(textElem)
        }

        return message
    }

    /**
     * 将分散的各处图片按出现的顺序排列
     * @param spans 表情span
     * @return list
     */
    private fun sortByIndex(s: Editable,spans: Array<ImageSpan>):List<ImageSpan>{
        val list = ArrayList<ImageSpan>()
        list.addAll(spans)
        // Orders spans by the sign of the difference of their start offsets, so earlier spans come
        // first.
        list.sortWith(Comparator { o1, o2 -> s.getSpanStart(o1) - s.getSpanStart(o2) })
        return list
    }

}
