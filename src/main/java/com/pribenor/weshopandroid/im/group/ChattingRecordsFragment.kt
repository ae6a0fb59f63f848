/*
 * Searches the hosting ChatActivity's local chat history for text and lets the user pick a result.
 * On activity creation it wires the results list, whose click event writes the chosen index into
 * the activity's chatState. It then asks chatPresenter for local messages and copies each text or
 * face message's joined text into textMessageList, together with a 1-based position. Every edit of
 * the search box rebuilds targetMessageList from entries containing the query and hands it to the
 * adapter. onStop resets the stored index to 0, and every activity cast assumes a ChatActivity
 * host.
 */
package com.pribenor.weshopandroid.im.group

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.ChattingRecordsAdapter
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.ChattingRecordsInfo
import com.pribenor.weshoplib.util.LogUtil
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem

class ChattingRecordsFragment : BaseFragment(), TextWatcher {

    /**
     * Holds every loaded text message in list order; it is filled by the getLocalMessages callback
     * and only read by searches.
     */
    val textMessageList = ArrayList<ChattingRecordsInfo>()
    /**
     * Holds the current search results; the same instance is cleared before each search and handed
     * to adapter.update.
     */
    val targetMessageList = ArrayList<ChattingRecordsInfo>()
    lateinit var adapter: ChattingRecordsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.im_fragment_chatting_records, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = ChattingRecordsAdapter(object : UIEventInterface {
            override fun event(event: Any?, type: Int) {
                // The event payload is cast to Int and stored as the target message index; the
                // type argument is ignored.
                val index = event as Int
                (activity as ChatActivity).chatState.tagetMessageIndex = index
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        view!!.findViewById<ImageView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the text also triggers afterTextChanged, which empties the results on
                // its own before the lines below repeat it.
                view!!.findViewById<EditText>(R.id.edit_search_contact).setText("")
                targetMessageList.clear()
                adapter.update(targetMessageList)
            }

        })
        (activity as ChatActivity).chatPresenter!!.getLocalMessage(object : Callback{
            override fun getLocalMessages(list: MutableList<out TIMMessage>?) {
                LogUtil.e("lists:",list!!.size.toString())
                list.forEachIndexed { index, timMessage ->
                    LogUtil.e("msg:","time"+timMessage.timestamp()+"self:"+timMessage.isSelf+"name:"+timMessage.senderProfile.nickName+"content:")
                    // Only the first element decides whether a message is kept, so a message whose
                    // first element is an image is skipped even if later elements are text.
                    val element: TIMElem = timMessage.getElement(0)
                    val type = element.type
                    if (type === TIMElemType.Text || type === TIMElemType.Face) {
                        var textMessage = StringBuilder()
                        // Only Text elements add to the content and Face elements add nothing; for
                        // example, [Text "hi", Face, Text "!"] gives "hi!", and a face-only
                        // message gives "".
                        for (i in 0 until timMessage.elementCount) {
                            val elem: TIMElem = timMessage.getElement(i.toInt())

                            //获取当前元素的类型
                            val elemType = elem.type
                            if (elemType === TIMElemType.Text) {
                                //处理文本消息
                                textMessage.append((elem as TIMTextElem).text)
                            }
                        }
                        // index counts every returned message, including skipped ones, so in the
                        // list [image, text] the text entry gets position 2.
                        val info = ChattingRecordsInfo(textMessage.toString(),timMessage.timestamp(),timMessage.senderProfile.nickName,index + 1)
                        textMessageList.add(info)
                    }
                }
            }

        })
        // Registered only after adapter is assigned, because afterTextChanged calls
        // adapter.update.
        view!!.findViewById<EditText>(R.id.edit_search_contact).addTextChangedListener(this)
    }

    override fun afterTextChanged(editable: Editable?) {
        targetMessageList.clear()
        // An empty query shows no results rather than every message.
        if(view!!.findViewById<EditText>(R.id.edit_search_contact).text.length == 0){
            adapter.update(targetMessageList)
            return
        }
        textMessageList.forEachIndexed { index, chattingRecordsInfo ->
            if(chattingRecordsInfo.content.contains(view!!.findViewById<EditText>(R.id.edit_search_contact).text)){
                targetMessageList.add(chattingRecordsInfo)
            }
        }
        adapter.update(targetMessageList)
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Implemented inline in onActivityCreated; the handler there asserts that the list is
     * non-null.
     */
    interface Callback{
        fun getLocalMessages(list:MutableList<out TIMMessage>?)
    }

    override fun onStop() {
        super.onStop()
        (activity as ChatActivity).chatState.tagetMessageIndex = 0
    }
}
