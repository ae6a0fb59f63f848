/*
 * Shows a bank picker list. The list is loaded off the main thread; each entry gets an uppercase
 * initial from its pinyin, or "#" otherwise, and the list is sorted by that initial before going
 * to the adapter. Tapping a row returns the bank name and id as an OK result and closes the
 * screen. The side letter index jumps to a letter's first row. moveToPosition and the scroll
 * listener share mIndex and move so they can finish a jump whose target lay below the visible
 * rows.
 */
package com.pribenor.weshopandroid.user.profile.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.adapter.OpenBankListAdapter
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.OpenBank
import com.pribenor.weshoplib.model.OpenBankList
import com.pribenor.weshoplib.repository.AccountInfoRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.TextPinyinUtil
import com.pribenor.weshoplib.view.LetterIndexView

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.user_profile_fragment_openingbanklist.*
import org.jetbrains.anko.doAsync

class OpeningBankActivity : BaseSupportActivity() {

    lateinit var lineraLayoutManager: LinearLayoutManager

    lateinit var openBankListAdapter: OpenBankListAdapter

    val openbanklist = ArrayList<OpenBankList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_fragment_openingbanklist)
        toolbar.setBackListener(View.OnClickListener {
            finish()
        })
        SysStatusBarUtil.setDarkBar(this)

        initRecyclerView()

        letter_index_view.setUpdateListView(object : LetterIndexView.UpdateListView {
            override fun updateListView(currentChat: String) {
                if (currentChat.isNotEmpty()) {
                    // The adapter maps the touched letter's first character to a row position, and
                    // that row is then aligned to the top.
                    val position = openBankListAdapter.getPositionForSection(currentChat[0])
                    moveToPosition(position)
                }
            }
        })


        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (move) {
                    move = false
                    // n is the target's offset among the attached children. For example, with
                    // mIndex 40 and first visible 35, child 5 is the target, and scrolling by its
                    // top puts it at the upper edge. Clearing move first makes this alignment run
                    // once per deferred jump.
                    val n: Int = mIndex - lineraLayoutManager.findFirstVisibleItemPosition()
                    if (0 <= n && n < recycler_view.childCount) {
                        val child = recycler_view.getChildAt(n)
                        val top = child.top
                        recycler_view.scrollBy(0, top)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (letter_index_view != null) {
                    // Keeps the index highlight in step with the first visible row whenever the
                    // scroll state changes.
                    val section: Char = openBankListAdapter.getSectionForPosition(lineraLayoutManager.findFirstVisibleItemPosition())
                    letter_index_view.updateLetterIndexView(section.toString())
                }
            }
        })
    }

    private fun initRecyclerView() {
        lineraLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = lineraLayoutManager

        openBankListAdapter = OpenBankListAdapter(object : UIEventInterface {
            override fun event(data: Any?, actionId: Int) {
                // The cast expects the adapter to pass an OpenBankList as data. actionId is
                // ignored, so any event from a row selects it.
                val bankList = data as OpenBankList
                var intent = Intent()
                // The caller reads the result under the keys "bankname" and "bankId".
                intent.putExtra("bankname", bankList.bankName)
                intent.putExtra("bankId", bankList.bankId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        recycler_view.adapter = openBankListAdapter
        // The request starts only after the adapter is attached, so the later update call has a
        // list to fill.
        requestOpenBank()
    }

    private fun requestOpenBank() {
        showLoading()
        doAsync {
            val openingBank = AccountInfoRepo.getOpeningBank()
            // Parsing, list changes and toasts run on the UI thread, after the blocking repository
            // call returns on the background thread.
            uiThreadExt {
                openingBank.success {
                    // A new Gson with NullStringToEmptyAdapterFactory registered is built for each
                    // response.
                    val openBank = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                            .fromJson(data, OpenBank::class.java)
                    if (openBank.code == 200) {
                        this@OpeningBankActivity.dismissLoading()
                        // Rows are appended to the field list, which then gets its initials and
                        // sort before display.
                        openbanklist.addAll(openBank.data)
                        for (item in openbanklist) {
                            if (item.bankName.isNotEmpty()) {
                                val firstLetter = TextPinyinUtil.getInstance().getPinyin(item.bankName)
                                // Only the first character of the uppercased pinyin is kept. A
                                // result starting with "z" gives "Z", while one starting with a
                                // digit fails the [A-Z] test and falls into "#".
                                val letter = firstLetter.toUpperCase().substring(0, 1)
                                if (Pattern.compile("[A-Z]").matcher(letter).matches()) {
                                    item.firstLetter = letter
                                } else {
                                    item.firstLetter = "#"
                                }
                            } else {
                                item.firstLetter = "#"
                            }
                        }
                        // String order puts "#" before "A" to "Z", so unmatched names come first.
                        // Collections.sort is stable, so banks sharing a letter keep their server
                        // order.
                        Collections.sort(openbanklist, object : Comparator<OpenBankList> {
                            override fun compare(o1: OpenBankList, o2: OpenBankList): Int {
                                return o1.firstLetter.compareTo(o2.firstLetter)
                            }
                        })
                        openBankListAdapter.update(openbanklist)

                    } else {
                        this@OpeningBankActivity.dismissLoading()
                        Toast.makeText(this@OpeningBankActivity, ErrorCodeUtil.getErrorMessage(openBank), Toast.LENGTH_SHORT).show()
                    }
                }
                openingBank.err {
                    // A null error body becomes an empty string before the message lookup.
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    this@OpeningBankActivity.dismissLoading()
                    Toast.makeText(this@OpeningBankActivity, ErrorCodeUtil.getNewWorkErrorMessage(errorVo), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * mIndex holds the target of the latest jump, and move marks that onScrolled still has to
     * align it.
     */
    var mIndex: Int = 0
    var move: Boolean = false
    fun moveToPosition(index: Int) {
        mIndex = index
        // 获取第一个可见view的位置
        val firstItem: Int = lineraLayoutManager.findFirstVisibleItemPosition()
        // 获取最后一个可见view的位置
        val lastItem: Int = lineraLayoutManager.findLastVisibleItemPosition()
        // Take first visible 10 and last visible 20. Index 5 scrolls straight to that row. Index
        // 15 is scrolled up by child 5's top. Index 30 only gets scrolled into view at the bottom,
        // so move defers the top alignment to onScrolled.
        when {
            index <= firstItem -> recycler_view.scrollToPosition(index)
            index <= lastItem -> {
                val child: View = recycler_view.getChildAt(index - firstItem)
                val top: Int = child.top
                recycler_view.scrollBy(0, top)
            }
            else -> {
                recycler_view.scrollToPosition(index)
                move = true
            }
        }
    }
}
