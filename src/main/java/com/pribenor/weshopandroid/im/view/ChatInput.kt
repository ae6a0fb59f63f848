/*
 * Builds a chat input bar as a custom RelativeLayout and switches it between text, voice, emoticon
 * and more-options states. It forwards every send, record, photo and product action to the
 * ChatContract.View set through addChatView. All panel changes go through updateView, which tracks
 * the current InputMode and decides which of the keyboard, voice, emoticon and more views are
 * shown. A touch listener on the voice panel drives the start, cancel and end of recording through
 * updateVoiceView, and typing switches between the more and send buttons. addChatView must be
 * called before any user interaction, because the handlers dereference chatView with !!.
 */
package com.pribenor.weshopandroid.im.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.widget.viewpager.CustomViewPager
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.group.chat.ChatContract

import java.util.ArrayList

class ChatInput: RelativeLayout, TextWatcher {
    /**
     * VIDEO falls into the empty else branch of updateView, so selecting it only records the mode
     * and changes no views.
     */
    enum class InputMode {
        TEXT,
        VOICE,
        EMOTICON,
        MORE,
        VIDEO,
        NONE
    }

    /**
     * Starts as NONE. updateView ignores a request for the mode already stored here, so this field
     * decides whether a call has any effect.
     */
    private var inputMode = InputMode.NONE
    private var chatView: ChatContract.View? = null
    /**
     * Set once the emoticon pages are built, so prepareEmoticonPanel runs only on the first switch
     * to EMOTICON.
     */
    private var isEmoticonPrepared = false
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL on the voice panel. isCancelVoiceSend is
     * updated on each move and read on release to choose cancelSendVoice over endSendVoice.
     */
    private var isHoldVoiceBtn = false
    private var isCancelVoiceSend = false

    /**
     * Inflates the bar's layout into this view before initView, because every handler looks up its
     * views by id among the inflated children. Only this (Context, AttributeSet) constructor
     * exists.
     */
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.im_view_chat_input, this)
        initView()
    }

    private fun initView() {
        
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            chatView!!.sendText()
        }
        // Only asks chatView for the record permission. The switch to VOICE happens when
        // showVoiceView is called.
        findViewById<ImageView>(R.id.iv_switch_voice).setOnClickListener {
            chatView!!.reqRecordAudioPermission()
        }
        findViewById<ImageView>(R.id.iv_switch_keyboard).setOnClickListener {
            updateView(InputMode.TEXT)
        }
        // Going through NONE first hides the keyboard and the more panel and resets the stored
        // mode, so a repeated tap on the icon is not swallowed by updateView's same-mode check.
        findViewById<ImageView>(R.id.iv_emoticon).setOnClickListener {
            updateView(InputMode.NONE)
            updateView(InputMode.EMOTICON)
        }
        // Because NONE hides ll_more first, the MORE toggle that follows always makes it visible.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            updateView(InputMode.NONE)
            updateView(InputMode.MORE)
        }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(this)
        // Gaining focus only switches the panels to TEXT; it does not open the keyboard.
        findViewById<EditText>(R.id.et_content).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                updateView(InputMode.TEXT)
            }
        }

        // Declared outside the listener so the press position from ACTION_DOWN survives into the
        // later MOVE events of the same gesture.
        var downY = 0f
        findViewById<TextView>(R.id.tv_voice_panel).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = event.rawY
                    isCancelVoiceSend = false
                    isHoldVoiceBtn = true
                    updateVoiceView()
                }
                // For example, pressing at rawY 900 and dragging to 650 gives 900 - 650 = 250 >
                // 200, so a release there cancels. Dragging back to 750 gives 150, which clears
                // the flag again.
                MotionEvent.ACTION_MOVE -> {
                    // Sliding up more than 200px marks the recording as cancelled
                    if (downY - event.rawY > 200) {
                        isCancelVoiceSend = true
                        chatView!!.scrollUpToCancel(true)
                    } else {
                        isCancelVoiceSend = false
                        chatView!!.scrollUpToCancel(false)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A gesture taken away by the system drops the recording instead of sending it.
                    if (event.action == MotionEvent.ACTION_CANCEL) isCancelVoiceSend = true
                    isHoldVoiceBtn = false
                    updateVoiceView()
                }
                else -> {

                }
            }
            // Returning true consumes ACTION_DOWN, which is what lets the view receive the MOVE
            // and UP events that follow.
            true
        }

        // Each action entry collapses the panels through NONE before handing off to chatView.
        findViewById<TextView>(R.id.tv_photo_album).setOnClickListener {
            updateView(InputMode.NONE)
            chatView!!.sendImage()
        }
        findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            updateView(InputMode.NONE)
            chatView!!.takePhoto()
        }

        findViewById<TextView>(R.id.tv_send_product).setOnClickListener {
            updateView(InputMode.NONE)
            chatView!!.showProductListDialog()
        }
    }

    /**
     * Public entry into the voice state; it hides the keyboard and shows the hold-to-talk panel.
     */
    fun showVoiceView() {
        updateView(InputMode.VOICE)
    }

    /**
     * Runs once on press and once on release. The press path starts recording and the release path
     * ends or cancels it, and each path also swaps the panel's label and background.
     */
    private fun updateVoiceView() {
        if (isHoldVoiceBtn) {
            findViewById<TextView>(R.id.tv_voice_panel).text = "松开 结束"
            chatView!!.startSendVoice()
            findViewById<TextView>(R.id.tv_voice_panel).background = context.resources.getDrawable(R.drawable.im_btn_voice_pressed)
        } else {
            findViewById<TextView>(R.id.tv_voice_panel).text = "按住 说话"
            if (isCancelVoiceSend) {
                chatView!!.cancelSendVoice()
            } else {
                chatView!!.endSendVoice()
            }
            findViewById<TextView>(R.id.tv_voice_panel).background = context.resources.getDrawable(R.drawable.im_edit_input_nickname_bg)
        }
    }

    fun setInputMode(mode: InputMode) {
        updateView(mode)
    }

    fun addChatView(chatView: ChatContract.View) {
        this.chatView = chatView
    }

    /**
     * Returns the live Editable, in which emoticons appear as their number text under an
     * ImageSpan.
     */
    fun getText(): Editable {
        return findViewById<EditText>(R.id.et_content).text
    }

    fun setText(text: String) {
        findViewById<EditText>(R.id.et_content).setText(text)
    }

    fun clearEditFocus() {
        findViewById<EditText>(R.id.et_content).clearFocus()
    }

    /**
     * Only NONE and VOICE call hideSoftKeyboard, and TEXT leaves the keyboard to the focused
     * field. MORE and EMOTICON change only their own panel, which is why callers pass NONE first
     * to hide the others.
     */
    private fun updateView(mode: InputMode) {
        if (mode == inputMode) return
        inputMode = mode
        
        when (mode) {
            InputMode.NONE -> {
                chatView!!.hideSoftKeyboard()
                findViewById<ImageView>(R.id.iv_switch_voice).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_content).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_switch_keyboard).visibility = View.GONE
                findViewById<TextView>(R.id.tv_voice_panel).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                findViewById<CustomViewPager>(R.id.view_pager_emotion).visibility = View.GONE
            }
            InputMode.TEXT -> {
                findViewById<ImageView>(R.id.iv_switch_voice).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_content).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_switch_keyboard).visibility = View.GONE
                findViewById<TextView>(R.id.tv_voice_panel).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                findViewById<CustomViewPager>(R.id.view_pager_emotion).visibility = View.GONE
            }
            InputMode.VOICE -> {
                chatView!!.hideSoftKeyboard()
                findViewById<ImageView>(R.id.iv_switch_voice).visibility = View.GONE
                findViewById<EditText>(R.id.et_content).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_switch_keyboard).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_voice_panel).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                findViewById<CustomViewPager>(R.id.view_pager_emotion).visibility = View.GONE
            }
            InputMode.MORE -> {
                // Toggles on each call, so reaching MORE while the panel is already visible hides
                // it.
                if (findViewById<LinearLayout>(R.id.ll_more).visibility != View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                }
            }
            InputMode.EMOTICON -> {
                if (!isEmoticonPrepared) {
                    prepareEmoticonPanel()
                }
                findViewById<CustomViewPager>(R.id.view_pager_emotion).visibility = View.VISIBLE
            }
            else -> {

            }
        }
    }

    /**
     * Re-evaluated on every edit, including emoticon appends and setText.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        setSendBtn()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Non-empty text shows the send button in place of the more button, and clearing the field
     * brings the more button back.
     */
    private fun setSendBtn() {
        if (findViewById<EditText>(R.id.et_content).text.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
            findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_send).visibility = View.GONE
        }
    }

    /**
     * Builds 4 pages of 3 rows by 7 cells each, numbering the cells 1 to 84 and loading
     * emoticon/<n>.png for each one. The pages are then handed to the view pager.
     */
    private fun prepareEmoticonPanel() {
        val viewGroup = ArrayList<LinearLayout>()
        for (i in 0..3) {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            for (j in 0..2) {
                val linearLayoutItem = LinearLayout(context)
                linearLayoutItem.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                )
                for (k in 0..6) {
                    // For example, page i=1, row j=2, column k=3 gives 1*21 + 2*7 + 3 + 1 = 39.
                    // The last page runs from 64 to 84.
                    val number = i * 21 + j * 7 + k + 1
                    var stream = context.assets.open(String.format("emoticon/%d.png", number))
                    var emoticonBit = BitmapFactory.decodeStream(stream)
                    val matrix = Matrix()
                    val width = emoticonBit.width
                    val height = emoticonBit.height
                    val w = 3.5f
                    val h = 3.5f
                    // Scales the decoded bitmap by 3.5 on both axes for the grid image, which is
                    // displayed in a 32dp square view.
                    matrix.postScale(w, h)
                    val b = Bitmap.createBitmap(emoticonBit, 0, 0, width, height, matrix, true)
                    val emoticonView = ImageView(context)
                    // Cells past emoticon 75 stay blank and are not clickable
                    if (number > 75) {
                        emoticonView.setImageBitmap(null)
                    } else {
                        emoticonView.setImageBitmap(b)
                    }
                    emoticonView.layoutParams = LinearLayout.LayoutParams(
                            SizeUtil.dip2px(context, 32f),
                            SizeUtil.dip2px(context, 32f)
                    )
                    linearLayoutItem.addView(emoticonView)
                    if (k != 7) {
                        // A weighted zero-width Space after each cell spreads the cells evenly
                        // across the row.
                        val space = Space(context)
                        space.layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                        )
                        linearLayoutItem.addView(space)
                    }

                    if (number <= 75) {
                        emoticonView.setOnClickListener {
                            // Inserts the emoticon's number as text covered by an ImageSpan of the
                            // unscaled bitmap. For example, emoticon 12 adds the two characters
                            // "12", drawn as one image.
                            val spannable = SpannableString(number.toString())
                            spannable.setSpan(ImageSpan(context, emoticonBit, DynamicDrawableSpan.ALIGN_BASELINE), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            findViewById<EditText>(R.id.et_content).append(spannable)
                        }
                    }
                    // The stream is closed after decoding. The click listener keeps the decoded
                    // bitmap, not the stream.
                    stream.close()
                }
                linearLayout.addView(linearLayoutItem)
            }
            viewGroup.add(linearLayout)
        }
        findViewById<CustomViewPager>(R.id.view_pager_emotion).update(viewGroup)

        isEmoticonPrepared = true
    }
}
