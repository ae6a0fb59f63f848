/*
 * Shows a one-to-one or group chat as a RecyclerView list and sends text, voice, image and
 * product-invite messages through ChatPresenter. The presenter answers through ChatContract.View
 * callbacks: showMessages prepends an older page, updateView appends a new message, and
 * sendMessageFail and showRevokeMessage refresh entries. Every callback rebuilds the adapter from
 * the one shared messageList, which is ordered oldest first. ChatInput drives sending by calling
 * back into sendText, the voice methods, sendImage and takePhoto. onActivityCreated wires the list
 * before initData starts loading, because the presenter's answers scroll recyclerView.
 */
package com.pribenor.weshopandroid.im.group.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.OnRecyclerItemClickListener
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.widget.dialog.PriroviaConfirmDialog
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.BaseChatAdapter
import com.pribenor.weshopandroid.im.group.ChattingRecordsFragment
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshopandroid.im.manager.IMHelper
import com.pribenor.weshopandroid.im.manager.MessageFactory
import com.pribenor.weshopandroid.im.model.ImageMessage
import com.pribenor.weshopandroid.im.model.InviteSignCustomMessage
import com.pribenor.weshopandroid.im.model.Message
import com.pribenor.weshopandroid.im.model.VoiceMessage
import com.pribenor.weshopandroid.im.util.RecorderUtil
import com.pribenor.weshopandroid.im.view.ChatInput
import com.pribenor.weshopandroid.im.view.SendProductBottomSheet
import com.pribenor.weshopandroid.im.view.VoiceSendingView
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.InviteSignInfo
import com.pribenor.weshoplib.model.MyAgentProductData
import com.pribenor.weshoplib.model.MyAgentProductInfo
import com.pribenor.weshoplib.model.MyAgentProductsBean
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.ChatState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.PrefUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.ext.message.TIMMessageExt
import com.tencent.imsdk.ext.message.TIMMessageLocator
import com.quarafen.android.modularization.call

import java.io.File
import java.util.LinkedList

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates requestMediaWithPermissionCheck and the two-argument
 * onRequestPermissionsResult from this annotation and the annotated methods below.
 */
@RuntimePermissions
class ChatFragment : BaseMvpSupportFragment<ChatContract.View, ChatPresenter>(), ChatContract.View {
    override var mPresenter: ChatPresenter = ChatPresenter()

    /**
     * Index 0 holds the oldest loaded message. showMessages inserts at the front and updateView
     * appends at the end, and the adapter is always given the whole list.
     */
    private val messageList = LinkedList<Message>()
    /**
     * Created on first use, so no recorder exists until a voice message is recorded.
     */
    private val recorder by lazy { RecorderUtil() }
    private lateinit var recyclerView: RecyclerView
    private lateinit var chatInput: ChatInput
    /**
     * Set by showMessages after a page is prepended and cleared by the next onScrolled, which
     * aligns item mScrollPosition with the top of the list once.
     */
    var isCanMove = false
    var mScrollPosition = 0
    private lateinit var chatState: ChatState
    val adapter by lazy {
        // The adapter is assumed to raise only events carrying an InviteSignInfo, which opens the
        // sign confirmation dialog. Any other payload fails the cast.
        BaseChatAdapter(UIEventInterface { any, _ ->
            any as InviteSignInfo
            showSignDialog(any)
        })
    }

    override fun getLayoutId(): Int = R.layout.im_fragment_base_chat

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar)
            .setBackListener(
                View.OnClickListener { activity!!.onBackPressed() }
            )
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setRightOptionListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showMorePopWindow()
            }
        })
        // recyclerView must exist before initData, since the presenter's callbacks scroll it.
        initRecyclerView()
        initChatInput()
        initData()
    }

    private fun initChatInput() {
        chatInput = view!!.findViewById<ChatInput>(R.id.chat_input)
        chatInput.addChatView(this)
        // The top is captured before layout. Each later layout that moves the input, for example
        // when the keyboard or a panel opens, scrolls the list to the last message if there is
        // one.
        var viewTop = chatInput.top
        chatInput.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (viewTop == chatInput.top) return
                if (messageList.isNotEmpty() && viewTop != chatInput.top) {
                    viewTop = chatInput.top
                    recyclerView.scrollToPosition(messageList.size - 1)
                }
            }
        })
    }

    private fun initData() {
        // The fragment must be hosted by ChatActivity, which owns the shared chat state and
        // receives the presenter below.
        chatState = (activity as ChatActivity).chatState
        // The ringtone URI is built from the package name and a raw resource id, and only sendText
        // passes it with a message.
        chatState.imSoundUri = "android.resource://${requireContext().packageName}/${R.raw.im_ring}"
        showToolBar()
        // When the view is rebuilt after returning from the back stack, the loaded messages are
        // reused and nothing is fetched again.
        if (messageList.isNotEmpty()) {
            adapter.update(messageList)
            return
        }
        val target =
            if (chatState.isC2CChat) {
                chatState.uuid
            } else {
                // A group chat needs a non-null group; a C2C chat addresses the peer by uuid.
                chatState.group!!.imGroupId
            }
        mPresenter.initData(if (chatState.isC2CChat) TIMConversationType.C2C else TIMConversationType.Group, target)
        mPresenter.start(chatState.tagetMessageIndex)
        // A null anchor asks for the newest page of messages.
        mPresenter.getMessage(null)
        (activity as ChatActivity).chatPresenter = mPresenter
    }

    private fun showToolBar() {
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText(chatState.memeberName)
        // The more icon shows when the chat state asks for it or the stored preference for this
        // agentId allows it. The fixed member name check runs last, so it hides the icon in either
        // case.
        if (chatState.isShowMoreTag) {
            view!!.findViewById<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(true)
        } else {
            if (!PrefUtil.getShowMoreTag(requireContext(), chatState.agentId)) {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(false)
            } else {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(true)
            }
        }
        if (chatState.memeberName == "大掌柜客服") {
            view!!.findViewById<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(false)
        }
    }

    /**
     * The menu is anchored to the right bubble for the user's own messages and to the left bubble
     * otherwise.
     */
    private fun showPopMenu(viewHolder: RecyclerView.ViewHolder) {
        val chatMessageHolder = (viewHolder as ChatMessageHolder)
        if (chatMessageHolder.isSelf()) {
            PopupMenu(
                requireContext(), chatMessageHolder.rlRightMessage as View,
                Gravity.CENTER
            )
        } else {
            PopupMenu(
                requireContext(), chatMessageHolder.rlLeftMessage as View,
                Gravity.CENTER
            )
        }.also { popupMenu ->
            val time = (System.currentTimeMillis()
                    - chatMessageHolder.mMessage?.getMessage()!!.timestamp() * 1000) //时间差ms
            // For example, a message sent 90 s ago gives 90000, which is under 120000, so the
            // revoke menu is used. One sent 3 min ago gives 180000 and gets the delete menu.
            // Invite-sign messages always get the revoke menu.
            if (time >= 120000 && chatMessageHolder.mMessage !is InviteSignCustomMessage) {
                popupMenu.menuInflater.inflate(R.menu.im_pop_menu_delete_message, popupMenu.menu)
            } else {
                popupMenu.menuInflater.inflate(R.menu.im_pop_menu_with_message_revoke, popupMenu.menu)
            }
            popupMenu.setOnMenuItemClickListener {
                // Items are matched by their visible title, so the titles in both menu resources
                // must equal these strings exactly.
                when (it.title) {
                    "删除消息" -> {
                        // The message is removed from the conversation store first, then from the
                        // local list, and the list is redrawn.
                        chatMessageHolder.mMessage?.remove()
                        messageList.remove(chatMessageHolder.mMessage!!)
                        adapter.update(messageList)
                    }
                    "撤回消息" -> {
                        val message = chatMessageHolder.mMessage?.getMessage()!!
                        // The list is not changed here; the presenter reports the revocation later
                        // through showRevokeMessage.
                        mPresenter.revokeMessage(message)
                    }

                }
                true
            }
            popupMenu.show()

        }
    }

    private fun showMorePopWindow() {
        val view = LayoutInflater.from(context).inflate(R.layout.im_pop_chat_more, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.apply {
            isFocusable = true
            isOutsideTouchable = true
            // A transparent background is set together with outside-touchable so that a tap
            // outside the popup dismisses it.
            setBackgroundDrawable(ColorDrawable(0x00000000))
        }
        // The popup drops from the toolbar's right icon, shifted 20 px right and lifted by 6 dp.
        pop.showAsDropDown(
            this.view!!.findViewById<CustomToolBar>(R.id.toolbar).findViewById(R.id.iv_right),
            20,
            -SizeUtil.dip2px(requireContext(), 6F)
        )
        val tvGoShop = view.findViewById<TextView>(R.id.tv_go_shop)
        tvGoShop.setOnClickListener {
            pop.dismiss()
            startShopActivity()
        }

        val tvAddFollows = view.findViewById<TextView>(R.id.tv_add_follows)
        tvAddFollows.visibility = View.GONE

        // the chat's records, searched in place of the chat until back
        view.findViewById<TextView>(R.id.tv_search_records).setOnClickListener {
            pop.dismiss()
            // Replacing this fragment keeps the instance and destroys its view. Back then re-runs
            // onActivityCreated, and initData reuses messageList.
            fragmentManager!!.beginTransaction().replace(R.id.fl_container, ChattingRecordsFragment())
                .addToBackStack(null).commit()
        }
    }

    private fun startShopActivity() {
        val agentId = (activity as ChatActivity).chatState.agentId
        call(requireContext(), "module_app", "open_other_shop", {
            // agentId is stored as a string; a non-numeric value makes parseInt throw here.
            bundle.putInt("agentId", Integer.parseInt(agentId))
            bundle.putInt("showFragmentType", 1)
        })
    }

    private fun addFollow() {
        // The repository call runs off the main thread, and the result is handled on the UI
        // thread.
        doAsync {
            showLoading()
            val response = CommonRepo.addFollow((activity as ChatActivity).chatState.agentId)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The null-string adapter turns JSON nulls into empty strings before the
                    // response code is checked. Code 200 means success.
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        toast("关注成功")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {
                    // Transport failures become an ErrorVo with empty data when the body is null.
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    private fun initRecyclerView() {
        recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : OnRecyclerItemClickListener(recyclerView) {
            override fun onItemLongClick(viewHolder: RecyclerView.ViewHolder) {
                showPopMenu(viewHolder)
            }

            override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {

            }
        })
        // Any touch on the list collapses the input panel. Returning false leaves scrolling and
        // item clicks working.
        recyclerView.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                chatInput.setInputMode(ChatInput.InputMode.NONE);
            }
            false
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The last first-visible position seen, -1 until the first scroll.
            var firstItem = -1
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstItem = linearLayoutManager.findFirstVisibleItemPosition()
                //当数据改变时，recyclerView设置位置。
                if (isCanMove) {
                    isCanMove = false
                    // For example, with mScrollPosition 19 and position 17 first visible, n is 2,
                    // and child 2 is scrolled to the top. If the anchor is not among the attached
                    // children, nothing moves.
                    var n = mScrollPosition - linearLayoutManager.findFirstVisibleItemPosition()
                    if (n >= 0 && n < recyclerView.childCount) {
                        val top: Int = recyclerView.getChildAt(n).top
                        recyclerView.scrollBy(0, top)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is SCROLL_STATE_IDLE. When the list rests at the very top, the next
                // older page is requested with the oldest message as anchor, or with null when the
                // list is empty.
                if (firstItem == 0 && newState == 0) {
                    mPresenter.getMessage(
                        if (messageList.size > 0) messageList[0].message else null
                    )
                }
            }
        })

    }


    override fun onDestroy() {
        super.onDestroy()
        // Read receipts are sent before the presenter is stopped.
        mPresenter.sendReadMessage()
        mPresenter.stop()
        LogUtil.e("chatFragmentOnDestroy","message_read")
    }

    override fun sendText() {
        val msg: TIMMessage = IMHelper.genTextMsg(chatInput.getText())
        mPresenter.sendMessage(msg, this@ChatFragment.chatState.imSoundUri)
        // The input is cleared as soon as the message is handed to the presenter, before any send
        // result.
        chatInput.setText("")
    }

    override fun updateView(msg: TIMMessage?) {
        // A null message only redraws the current list.
        if (msg == null) {
            adapter.update(messageList)
            return
        }
        // Messages that MessageFactory cannot map are ignored.
        val message = MessageFactory.getMessage(msg)  ?: return
        message.leftAvatar = chatState.leftAvatar
        if (messageList.size == 0) {
            message.setHasTime(null)
        } else {
            // The time header is decided by comparison with the previous last message; the first
            // message in an empty list gets null.
            message.setHasTime(messageList[messageList.size - 1].getMessage())
        }
        messageList.addLast(message)
        adapter.update(messageList)
        recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
    }

    override fun dismissLoadingDialog() {
    }

    override fun showLoadingDialog() {
    }

    /**
     * The list arrives newest first. Inserting each item at index 0 leaves the page ordered oldest
     * to newest ahead of the messages already loaded.
     */
    override fun showMessages(list: List<TIMMessage>) {
        val size = list.size - 1
        var n = 0
        for (i in 0..size) {
            val message1 = MessageFactory.getMessage(list[i])
            message1?.let {
                n++
                it.leftAvatar = chatState.leftAvatar
                if (i != list.size -1) {
                    //这里取i+1进行比较，因为给的消息是由最近到远，所以只要比较最近的这条是否显示了时间就可以。
                    it.setHasTime(list[i + 1])
                    messageList.add(0, it)
                } else {
                    //最后一条默认显示时间
                    it.setHasTime(null)
                    messageList.add(0, it)
                }
            }
        }
        messageList.reversed()
        adapter.update(messageList)
        // n counts only mapped messages, so this is the index of the newest message of the new
        // page. For example, a page of 20 gives 19. With an empty page it is -1, and onScrolled
        // then skips the adjustment.
        mScrollPosition = n - 1
        if (chatState.tagetMessageIndex == 0)
            // With a target index of 0 the list scrolls to the new page's last item; otherwise it
            // goes to the top.
            recyclerView.scrollToPosition(mScrollPosition)
        else
            recyclerView.scrollToPosition(0);
        isCanMove = true
    }

    override fun sendMessageFail(code: Int, desc: String?, msg: TIMMessage) {
        // The failed message is found by its unique id among the local messages.
        val msgId = msg.msgUniqueId
        //发送方的消息
        for (message in messageList) {
            val messageMsg = message.getMessage()
            if (messageMsg!!.msgUniqueId == msgId) {
                if (code == 80001) {
                    //[80001]消息发送失败，可能包含敏感词汇
                    message.setDesc("内容含有敏感词")
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // The list is redrawn on every failure code, not only 80001.
        adapter.notifyDataSetChanged()
    }

    override fun showRevokeMessage(timMessageLocator: TIMMessageLocator) {
        for (message in messageList) {
            val messageMsg = message.getMessage()
            // Each local message is compared with the locator. A match triggers only a full
            // redraw, and the entry stays in messageList.
            val isRevokedMessage = TIMMessageExt(messageMsg!!).checkEquals(timMessageLocator);
            if (isRevokedMessage) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun startSendVoice() {
        // The recording overlay is shown before recording starts.
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).visibility = View.VISIBLE
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).showRecording()
        recorder.startRecording()
    }

    override fun scrollUpToCancel(isCanCancel: Boolean) {
        if (isCanCancel)
            // true shows the release-to-cancel prompt; false shows the slide-up prompt.
            view!!.findViewById<VoiceSendingView>(R.id.voice_sending).loosenToCancel()
        else
            view!!.findViewById<VoiceSendingView>(R.id.voice_sending).scrollUpToCancel()
    }

    override fun endSendVoice() {
        // The overlay is released and recording stopped before the length is checked, so rejected
        // recordings also end cleanly.
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).visibility = View.INVISIBLE
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).release()
        recorder.stopRecording()
        // Only timeInterval values from 1 to 60 inclusive are sent. For example, 0 shows the
        // too-short toast and 61 shows the too-long toast.
        if (recorder.timeInterval < 1) {
            toast("录制时间太短，请重试")
            return
        }
        if (recorder.timeInterval > 60) {
            toast("录制时间过长，请重试")
            return
        }
        val voiceMessage = VoiceMessage(recorder.timeInterval, recorder.fileName)
        // Unlike sendText, no sound URI is passed with voice messages.
        mPresenter.sendMessage(voiceMessage.message)
    }

    override fun cancelSendVoice() {
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).visibility = View.INVISIBLE
        view!!.findViewById<VoiceSendingView>(R.id.voice_sending).release()
        // Recording stops without sending anything.
        recorder.stopRecording()
    }

    override fun showVerifyAccountInfoDialog() {
        // The verification screen is reached through the module call route, not a direct intent.
        call(this, "module_user_profile", "verify_account_info")
    }

    override fun showProductListDialog() {
        showLoading()
        doAsync {
            // The product list loads in the background; the response is parsed on the UI thread
            // with null strings mapped to empty.
            val request = CommonRepo.getAgentProductList()
            uiThreadExt {
                dismissLoading()
                request.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val myAgentProductsBean = gson.fromJson(data, MyAgentProductsBean::class.java)
                    if (myAgentProductsBean.code == 200) {
                        val myAgentProductInfo = myAgentProductsBean.data
                        SendProductBottomSheet(
                            requireContext(),
                            myAgentProductsBean.data.agentProducts,
                            object : SendProductBottomSheet.SendProductCallback {
                                override fun selectedProduct(data: MyAgentProductInfo) {
                                    // The chosen product and the list's data, which carries the
                                    // superior agent, are both passed on to build the invite.
                                    showConfirmSendDialog(data,myAgentProductInfo)
                                }
                            }
                        ).show()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(myAgentProductsBean))
                    }
                }
                request.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }
    internal fun showConfirmSendDialog(data: MyAgentProductInfo, myAgentProductInfo: MyAgentProductData){
            // The confirm dialog is shown under the child fragment manager, tagged with this class
            // name.
            val confirmDialog = PriroviaConfirmDialog.getInstance(
                "确认发送",
                "你要将${data.name}\n发送给${chatState.memeberName}吗？"
            )
            confirmDialog.show(childFragmentManager, ChatFragment::class.java.name)
            confirmDialog.setCallback(object : PriroviaConfirmDialog.Callback {
                override fun confirm() {
                    confirmDialog.dismissAllowingStateLoss()
                    // The invite pairs the superior agent's nickname and id with the chosen
                    // product's id and name. It is sent as an INVITE_SIGN custom message; cancel
                    // sends nothing.
                    var inviteSignInfo = InviteSignInfo(
                        myAgentProductInfo.superiorAgentNickname,
                        myAgentProductInfo.superiorAgentId,
                        data.id,
                        data.name
                    )
                    var inviteSignCustomMessage = InviteSignCustomMessage(InviteSignCustomMessage.INVITE_SIGN,inviteSignInfo )
                    mPresenter.sendMessage(inviteSignCustomMessage.message)
                }

                override fun cancel() {
                }

            })
    }

    override fun sendSignSuccessInfo(productName: String) {
        // The sign-success message carries only the product name.
        var inviteSignCustomMessage = InviteSignCustomMessage(InviteSignCustomMessage.SIGN_SUCCESS,productName )
        mPresenter.sendMessage(inviteSignCustomMessage.message)
    }

    internal fun showSignDialog(signInfo: InviteSignInfo) {
        val confirmDialog = PriroviaConfirmDialog.getInstance(
            "确认签约",
            "你要签约${signInfo.agentNickName}代理的\n${signInfo.productName}吗？"
        )
        confirmDialog.show(childFragmentManager, ChatFragment::class.java.name)
        confirmDialog.setCallback(object : PriroviaConfirmDialog.Callback {
            override fun confirm() {
                confirmDialog.dismissAllowingStateLoss()
                // Confirming only asks the presenter for the product detail; the rest of the
                // signing flow runs from there.
                mPresenter.getProductDetail(signInfo)
            }

            override fun cancel() {
            }
        })
    }

    override fun sendImage() {
        // Up to 9 photos can be picked. Request code 233 is shared with takePhoto, so
        // onActivityResult handles both.
        PhotoPicker.builder()
            .setPhotoCount(9)
            .setCrop(false)
            .setPreviewEnabled(true)
            .start(requireContext(), this@ChatFragment, 233)
    }

    override fun takePhoto() {
        PhotoPicker.builder().setOpenCamera(true)
            .setCrop(false)
            .start(requireContext(), this@ChatFragment, 233)
    }

    override fun hideSoftKeyboard() {
        // 隐藏软键盘
        var view = activity!!.currentFocus
        if (view == null) {
            view = getView()
        }
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        chatInput.clearEditFocus()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker or camera result produces image messages.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) { //判断是否是我们的requestCode
            createImageMessage(data)
        }
        // 1000 is the settings screen opened from the permission dialog. Returning from it closes
        // the chat, whatever the result.
        if (requestCode == 1000) {
            activity!!.finish();
        }
    }

    //权限申请
    override fun reqRecordAudioPermission() {
        // The generated check calls requestMedia when RECORD_AUDIO is granted, and otherwise one
        // of the two handlers below.
        requestMediaWithPermissionCheck()
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun requestMedia() {
        // The voice input view opens only after the permission is granted.
        chatInput.showVoiceView()
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    fun onMediaDenied() {
        showPermissionSettingDialog()
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    fun onMediaNeverAskAgain() {
        showPermissionSettingDialog()
    }

    private fun showPermissionSettingDialog() {
        //引导用户到设置中去进行设置
        val appName = resources.getString(R.string.app_name)
        // The dialog cannot be dismissed by back or an outside tap. Its positive button opens this
        // app's details settings with request code 1000, and its negative button does nothing.
        AlertDialog.Builder(requireContext())
            .setPositiveButton("设置") { _, _ ->
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivityForResult(intent, 1000)
            }
            .setNegativeButton("取消") { _, _ ->

            }.setCancelable(false)
            .setMessage("请在“设置”-应用-$appName-权限管理中开启权限," +
                    "不开启权限将会无法使用聊天功能").show()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to the generated handler is what makes the annotated permission methods run.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    //生成发送的消息
    private fun createImageMessage(data: Intent?) {
        // The result intent must be non-null. The camera returns one path under "CAMEAR_PATH",
        // while the album returns a list and each path becomes its own message.
        val photos = data!!.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
        if (photos == null || photos.size <= 0) { //拍照等返回文件
            val file = data.getStringExtra("CAMEAR_PATH")
            sendImageMessage(file)
        } else { //相册多选返回
            for (p in photos) {
                sendImageMessage(p)
            }
        }
    }

    private fun sendImageMessage(path: String) {
        val file = File(path)
        val absolutePath = file.absolutePath
        LogUtil.e("发送图片的路径",absolutePath)
        if (file.exists()) {

            val op = BitmapFactory.Options()
            // Decoding only the bounds reads the image size without loading its pixels.
            op.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, op)
            // A file is rejected as invalid only when it is empty and has no decodable width.
            if (file.length() == 0L && op.outWidth == 0) { //无效的图片，过滤
                toast("文件不存在")
                return
            }
            // The limit is 10485760 bytes, so for example a 12 MB file is refused.
            if (file.length() > 10 * 1024 * 1024) {
                toast("文件过大")
                return
            }
            val message = ImageMessage(path, false)
            mPresenter.sendMessage(message.getMessage()!!)
        } else {
            toast("文件不存在")
        }
    }
}
