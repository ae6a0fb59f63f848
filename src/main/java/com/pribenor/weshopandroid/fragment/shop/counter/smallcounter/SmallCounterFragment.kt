/*
 * Shows the current user's counters in a reorderable list and lets the user create, edit, delete,
 * reorder and share them, with loading and deleting done through the presenter. The presenter's
 * results come back through showCounterList, which refills counterList and hands it to the
 * adapter. Adapter events arrive as Msg codes and are sent to a delete dialog, an edit screen, a
 * reorder request or a share flow. Sharing downloads a mini program code image in the background,
 * fills an off-screen poster layout, renders it to a bitmap and passes it to ShareUtil. Create and
 * edit screens both use request code 100, so a RESULT_OK from either one reloads the list.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.smallcounter

import android.app.Service
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirovia.common.http.IDownload
import com.prirovia.common.rv.OnRecyclerItemClickListener
import com.prirovia.common.rv.SimpleItemTouchHelperCallback
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.dialog.PriroviaConfirmDialog
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.SmallCounterAdapter
import com.pribenor.weshopandroid.fragment.shop.counter.createcounter.CreateCounterFragment
import com.pribenor.weshopandroid.view.item.MulCounterImages
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.MyCounterRecord
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.share.ShareUtil

import java.io.File
import java.text.DecimalFormat
import java.util.Collections

import kotlinx.android.synthetic.main.fragment_small_counter.*
import org.jetbrains.anko.doAsync

class SmallCounterFragment : BaseMvpSupportFragment<SmallCounterContract.View, SmallCounterPresenter>(), SmallCounterContract.View {

    override var mPresenter = SmallCounterPresenter()
    /**
     * The list the adapter shows. showCounterList replaces its contents, move events swap items
     * within it, and its size limits creation and chooses the format of the sort string.
     */
    val counterList = ArrayList<MyCounterRecord>()
    /**
     * Built on first use in onActivityCreated. Msg.what selects the action: 1 deletes, 2 edits,
     * 100 moves and 4 shares; any other code is ignored.
     */
    val adapter by lazy {
        SmallCounterAdapter(object : UIEventInterface {
            override fun event(args: Any?, position: Int) {
                val mEvent = args as Msg
                when (mEvent.what) {
                    //删除
                    1 -> {
                        val data = mEvent.obj1 as MyCounterRecord
                        deleteCounter(data.counterTitle, data.counterId)
                    }
                    //编辑
                    2 -> {
                        val data = mEvent.obj1 as MyCounterRecord
                        startForResult(CreateCounterFragment.newInstance(data.counterId), 100)
                    }
                    //移动
                    100 -> {
                        // arg1 and arg2 are the positions being swapped, and the swap changes the
                        // order of counterList itself.
                        val fromPosition = mEvent.arg1
                        val toPosition = mEvent.arg2
                        Collections.swap(counterList, fromPosition, toPosition)
                        // Builds id:rank pairs from the new order, with ranks starting at 1 and
                        // pairs joined by ";". For example, ids 7 and 9 swapped become "9:1;7:2",
                        // and three counters give "a:1;b:2;c:3". Any other size, such as one,
                        // leaves the string empty.
                        val sortStr = StringBuffer()
                        counterList.forEachIndexed { index, item ->
                            when (counterList.size) {
                                2 -> {
                                    if (index == 0)
                                        sortStr.append(item.counterId.toString() + ":1;")
                                    else
                                        sortStr.append(item.counterId.toString() + ":2")
                                }
                                3 -> {
                                    if (index == 0)
                                        sortStr.append(item.counterId.toString() + ":1;")
                                    else if (index == 1)
                                        sortStr.append(item.counterId.toString() + ":2;")
                                    else
                                        sortStr.append(item.counterId.toString() + ":3")
                                }
                            }
                        }
                        // Sent even when the string is empty.
                        mPresenter.sortCounters(sortStr.toString())
                    }

                    //分享
                    4 -> {
                        val data = mEvent.obj1 as MyCounterRecord
                        shareImageToWxTimeline(data)
                    }
                }
            }
        })
    }

    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activity!! throws if the fragment is no longer attached.
        toolbar.setBackListener(View.OnClickListener { activity!!.onBackPressed() })

        val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        // The callback wraps the adapter so drag gestures on the list reach it.
        val callback = SimpleItemTouchHelperCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recycler_view)

        //recycler事件
        recycler_view.addOnItemTouchListener(object : OnRecyclerItemClickListener(recycler_view) {
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
            }

            // A long press only vibrates for 70 ms, and a plain click does nothing.
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                val vib = context!!.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
                vib.vibrate(70)
            }
        })

        tv_create_counter.setOnClickListener {
            // The limit of three matches the sort string code, which only builds strings for two
            // or three counters.
            if (counterList.size >= 3) {
                toast("最多可以新建三个专柜")
                return@setOnClickListener
            }
            // Uses the same request code as editing, so onFragmentResult reloads the list after
            // either one.
            startForResult(CreateCounterFragment(), 100)
        }

        // First load; the presenter delivers the result through showCounterList.
        mPresenter.getCounterList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_small_counter
    }

    override fun showCounterList(records: ArrayList<MyCounterRecord>) {
        // Clears and then refills the same list instance, so the adapter always holds the current
        // contents.
        counterList.clear()
        counterList.addAll(records)
        adapter.update(counterList)
    }

    override fun deleteCounterSuccess() {
        // Reloads from the presenter instead of removing the row locally.
        mPresenter.getCounterList()
    }

    private fun deleteCounter(title: String, counterId: Long) {
        // The id is passed to the presenter as a string only when the user confirms; cancelling
        // does nothing.
        val dialog = PriroviaConfirmDialog.getInstance("确认将\"$title\"专柜删除？", confirmText = "删除", cancelText = "取消")
        dialog.show(childFragmentManager, PriroviaConfirmDialog::class.java.name)
        dialog.setCallback(object : PriroviaConfirmDialog.Callback {
            override fun confirm() {
                mPresenter.deleteCounter(counterId.toString())
            }

            override fun cancel() {
            }
        })
    }

    private fun shareImageToWxTimeline(data: MyCounterRecord) {
        getMiniProgramCode(data)
    }

    //api生成小程序码
    private fun getMiniProgramCode(data: MyCounterRecord) {
        // Shown before the background work starts; onFinish and onError each dismiss it on the UI
        // thread.
        showLoading()
        doAsync {
            val dir = File(Const.FilePath.IMAGE_PATH)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // A file of its own per user: the shop's code (ShareShopActivity) is kept apart.
            val filePath = Const.FilePath.IMAGE_PATH + "/counterMiniProgramCode${GlobalState.userInfo!!.id}.png"
            // The download callbacks may run off the main thread, so any UI work inside them is
            // wrapped in uiThreadExt.
            CommonRepo.getShopMiniProgramCode(filePath, 2, data.counterId, object : IDownload {
                override fun onProgress(current: Long, total: Long) {
                    LogUtil.e("percent:", current.toString())
                }

                override fun onFinish() {
                    LogUtil.e("load_mini_program_code", "success")
                    uiThreadExt {
                        dismissLoading()
                        // The downloaded file is decoded from the same path it was saved to.
                        getPosterView(data, "", BitmapFactory.decodeFile(filePath))
                    }
                }

                override fun onError(e: Exception) {
                    LogUtil.e("dolown_mini_programe_code", "error")
                    uiThreadExt {
                        dismissLoading()
                        toast("小程序码生成失败，请重试")
                    }
                }
            })
        }
    }

    //获取poster
    private fun getPosterView(data: MyCounterRecord, url: String, bitmap: Bitmap) {
        //组件poster
        val posterView = LayoutInflater.from(context!!).inflate(R.layout.product_v_poster, null)
        // The views are looked up in the detached poster layout, which is never added to the
        // screen.
        val llProductImg = posterView.findViewById<View>(R.id.ll_product_img) as LinearLayout
        val tvProductPrice = posterView.findViewById<View>(R.id.tv_product_price) as TextView
        val tvOriginPrice = posterView.findViewById<View>(R.id.tv_origin_price) as TextView
        val tvProductName = posterView.findViewById<View>(R.id.tv_product_name) as TextView
        val tvProductPrice02 = posterView.findViewById<View>(R.id.tv_product_price_02) as TextView
        val tvOriginPrice02 = posterView.findViewById<View>(R.id.tv_origin_price_02) as TextView
        val tvPayForU = posterView.findViewById<View>(R.id.tv_pay_for_u) as TextView
        val llDiscountUI = posterView.findViewById<View>(R.id.ll_discount_ui) as LinearLayout
        val llNoDiscountUI = posterView.findViewById<View>(R.id.ll_no_discount_ui) as LinearLayout
        //加载poster图片
        val images = MulCounterImages(context!!)
        // Splits on commas, so an empty imgs string still gives a list of one empty entry. The
        // list size is shown in the product name.
        val imgs = data.imgs.split(",")
        llProductImg.addView(images, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        // Prices, texts, rendering and sharing all happen only after the images report that they
        // have loaded, so the captured poster includes them.
        images.setImagesWithCallback(imgs, object : MulCounterImages.LoadSuccessListener {
            override fun listener() {
                // The "0.00" format always shows two decimals, so 12.5 becomes "12.50".
                tvProductPrice.text = DecimalFormat("0.00").format(data.totalPrice)
                tvProductPrice02.text = DecimalFormat("0.00").format(data.totalPrice)
                tvOriginPrice.text = "市场价:¥" + DecimalFormat("0.00").format(data.marketPrice)
                tvOriginPrice02.text = "市场价:¥" + DecimalFormat("0.00").format(data.marketPrice)
                val paint = tvOriginPrice.paint
                // ORs strike-through into the existing flags, so other paint flags are kept.
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                val paint02 = tvOriginPrice02.paint
                paint02.flags = paint02.flags or Paint.STRIKE_THRU_TEXT_FLAG
                tvProductName.text = data.counterTitle + "组合套餐 每件包含" + imgs.size + "个产品"
                // Only an exact 0f hides the discount block; any other value, including a negative
                // one, shows it with its amount.
                if (data.unitDiscount == 0f) {
                    llDiscountUI.visibility = View.GONE
                    llNoDiscountUI.visibility = View.VISIBLE
                } else {
                    llDiscountUI.visibility = View.VISIBLE
                    llNoDiscountUI.visibility = View.GONE
                    tvPayForU.text = DecimalFormat("0.00").format(data.unitDiscount)
                }
                posterView.findViewById<ImageView>(R.id.iv_app_icon).setImageBitmap(bitmap)
                // Renders only the fl_poster subtree, not the whole inflated layout.
                val posterBitmap = converViewToBitmap(posterView.findViewById(R.id.fl_poster))
                ShareUtil.getInstance().shareWxImage(context!!, 1, posterBitmap)
            }
        })
    }

    /**
     * Never attached to a window, so it is measured with UNSPECIFIED to take its natural size,
     * laid out at that size, and its drawing cache is returned as the bitmap.
     */
    private fun converViewToBitmap(view: View): Bitmap {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only RESULT_OK combined with request code 100 triggers a reload; all other results are
        // ignored.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    100 -> {
                        mPresenter.getCounterList()
                    }
                }
            }
        }
    }
}
