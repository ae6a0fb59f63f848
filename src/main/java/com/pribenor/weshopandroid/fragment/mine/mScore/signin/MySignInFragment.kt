/*
 * Runs the points sign-in screen. On creation it asks the presenter for today's sign-in status and
 * for the task list. The presenter answers through the View callbacks below, which redraw the
 * header, the continuous sign-in strip and the task rows. The fragment keeps the task rows in its
 * own list and a running points total in integral, and each callback changes one or both. Row taps
 * reach handleClickEvent through the adapter's event interface and become navigation, task-taking
 * or reward requests. The results of those requests come back as getTaskSuccess or
 * getRewardSuccess, along with the row position to redraw.
 */
package com.pribenor.weshopandroid.fragment.mine.mScore.signin

import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.NumberRunningTextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.mine.mScore.MyIntegralFragment
import com.pribenor.weshopandroid.holder.MyTaskHolder
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshopandroid.view.ContinuousSignInView
import com.pribenor.weshopandroid.view.GetRewardSuccessDialog
import com.pribenor.weshopandroid.view.SignInSuccessDialog
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.GetRewardBean
import com.pribenor.weshoplib.model.MySignData
import com.pribenor.weshoplib.model.MyTaskData
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.StyledTextView

class MySignInFragment : BaseMvpSupportFragment<MySignInContract.View, MySignInPresenter>(), MySignInContract.View {
    /**
     * Created along with the fragment, and every request below goes through this one instance.
     */
    override var mPresenter: MySignInPresenter = MySignInPresenter()
    /**
     * Local copy of the task rows. updateTaskList rewrites it whole, and a task or reward success
     * patches it in place by aitId.
     */
    private val list = ArrayList<MyTaskData>()
    /**
     * Holds the server's currentDay flag, and signSuccess sets it true at once, so from then on
     * the sign button's listener ignores further taps.
     */
    private var isTodaySigned: Boolean = false

    /**
     * Points total shown in tv_integral. It starts from the arguments, each status load and each
     * reward overwrites it, the sign-in bonus adds to it, and it is handed on when the record
     * screen opens.
     */
    var integral = 0

    companion object {
        /**
         * Stores the starting points under the "integral" key that onActivityCreated reads back. A
         * fragment made without these arguments fails there at arguments!!.
         */
        fun getInstance(integral: Int): MySignInFragment {
            val fragment = MySignInFragment()
            val bundle = Bundle()
            bundle.putInt("integral", integral)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_sign_in

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        integral = arguments!!.getInt("integral")
        mPresenter.getSignStatus()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Requested after the adapter is attached to the RecyclerView, and the rows arrive through
        // updateTaskList.
        mPresenter.reqTaskList()

        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity!!.onBackPressed()
        }

        view!!.findViewById<StyledTextView>(R.id.stv_record).setOnClickListener {
            // Opens the points record with the current total, which may already differ from the
            // argument value after a status load or a sign-in.
            start(MyIntegralFragment.getInstance(integral))
        }

        view!!.findViewById<StyledTextView>(R.id.tv_score_rule).setOnClickListener {
            startIntegralRuleActivity()
        }
    }

    override fun updateTaskList(data: List<MyTaskData>) {
        // Replaces every row instead of merging, so after a refresh only the rows the server
        // returned remain.
        list.clear()
        list.addAll(data)
        adapter.update(list)
    }

    override fun showSignStatus(data: MySignData) {
        isTodaySigned = data.currentDay
        // When today is signed, the points group shows and the sign group is hidden. Otherwise it
        // is the reverse, and the scale animation starts on both the button background and its
        // text until signSuccess's dialog callback clears them.
        if (isTodaySigned) {
            view!!.findViewById<Group>(R.id.group_integral).visibility = View.VISIBLE
            view!!.findViewById<Group>(R.id.group_sign).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<Group>(R.id.group_integral).visibility = View.INVISIBLE
            view!!.findViewById<Group>(R.id.group_sign).visibility = View.VISIBLE

            val animation = AnimationUtils.loadAnimation(context!!, R.anim.scale_view)
            view!!.findViewById<View>(R.id.view_sign_bg).startAnimation(animation)
            view!!.findViewById<TextView>(R.id.tv_sign_text).startAnimation(animation)
        }
        // The server total replaces whatever integral held before, such as the value passed in
        // through getInstance.
        integral = data.integral
        view!!.findViewById<NumberRunningTextView>(R.id.tv_integral).setContent(integral.toString())
        view!!.findViewById<ContinuousSignInView>(R.id.sign_in_view).updateView(data.signDays, data.currentDay)
        // The listener is attached again on each status load, and it checks isTodaySigned when
        // tapped, not when attached.
        view!!.findViewById<TextView>(R.id.tv_sign_text).setOnClickListener {
            if (isTodaySigned) return@setOnClickListener
            mPresenter.signIn()
        }
    }

    override fun signSuccess(data: MySignData) {
        isTodaySigned = true
        // The dialog gets the new streak length and reports the bonus back through callback. The
        // header switches to the points view only when that callback runs.
        val signInSuccessDialog = SignInSuccessDialog.newInstance(data.signDays, object : SignInSuccessDialog.Callback {
            override fun callback(addIntegral: Int) {
                view!!.findViewById<TextView>(R.id.tv_sign_text).clearAnimation()
                view!!.findViewById<View>(R.id.view_sign_bg).clearAnimation()
                view!!.findViewById<Group>(R.id.group_integral).visibility = View.VISIBLE
                view!!.findViewById<Group>(R.id.group_sign).visibility = View.GONE
                // Adds the bonus to the local total instead of reloading it, so with integral at
                // 120 and addIntegral at 5 the counter shows 125.
                integral += addIntegral
                view!!.findViewById<NumberRunningTextView>(R.id.tv_integral).setContent(integral.toString())
                view!!.findViewById<ContinuousSignInView>(R.id.sign_in_view).updateView(data.signDays, data.currentDay)
                // Task rows are fetched again, and updateTaskList then replaces all of them.
                mPresenter.reqTaskList()
            }
        })
        signInSuccessDialog.show(fragmentManager, SignInSuccessDialog::class.java.name)
    }


    private fun handleClickEvent(event: Any, position: Int) {
        // Msg.what picks the action and obj1 carries the row's MyTaskData. An event that is not a
        // Msg throws ClassCastException here, and codes other than 0, -1 and 1 do nothing.
        val t = event as Msg
        when (t.what) {

            // go to the page where the task is done
            0 -> {
                val myTaskData = t.obj1 as MyTaskData
                // Only these four task names lead anywhere, two of them open the same screen, and
                // any other name does nothing.
                when (myTaskData.aitName) {
                    "发布原创资讯" -> {
                        val intent = Intent(context, InformationActivity::class.java)
                        startActivity(intent)
                    }
                    "邀请好友用小黄鱼" -> {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("title", "邀请好友")
                        intent.putExtra("url", Url.INVITE_FRIDENT_URL)
                        startActivity(intent)
                    }
                    "月累计订单10个" -> {
                        val intent = Intent(context, BusinessOpportunityActivity::class.java)
                        startActivity(intent)
                    }
                    "新用户福利" -> {
                        val intent = Intent(context, BusinessOpportunityActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            // take on the task
            -1 -> {
                val data = t.obj1 as MyTaskData
                // The position goes along with the request so that getTaskSuccess can redraw just
                // that row.
                mPresenter.getTask(data.aitId, position)
            }

            // claim the reward of a finished task
            1 -> {
                val data = t.obj1 as MyTaskData
                // Only status 1 sends a reward request, and taps on rows in any other status are
                // dropped.
                if (data.aitrStatus == 1) {
                    mPresenter.getReward(data.aitId, position)
                }
            }
        }
    }

    override fun getTaskSuccess(data: MyTaskData, position: Int) {
        toast("领取成功")
        // Copies the returned status onto each row whose aitId matches, then redraws the tapped
        // position.
        list.forEach {
            if (it.aitId == data.aitId) {
                it.aitrStatus = data.aitrStatus
            }
        }
        adapter.notifyItemChanged(position)
    }

    override fun getRewardSuccess(it: GetRewardBean, position: Int) {
        val rewardData = it.data
        // Nothing changes on screen until the dialog calls back, and the row status and the total
        // are both updated inside that callback.
        val dialog = GetRewardSuccessDialog.newInstance(
                it.data.task.aitName,
                it.data.task.aitIntegral, object : GetRewardSuccessDialog.Callback {
            override fun callback() {
                toast("领取成功")
                list.forEach {
                    if (it.aitId == rewardData.task.aitId) {
                        it.aitrStatus = rewardData.task.aitrStatus
                    }
                }
                adapter.notifyItemChanged(position)
                // Unlike the sign-in path, which adds a bonus, this takes the server's total as it
                // is.
                integral = rewardData.integral
                view!!.findViewById<NumberRunningTextView>(R.id.tv_integral).setContent(integral.toString())
            }
        })
        dialog.show(fragmentManager, GetRewardSuccessDialog::class.java.name)
    }

    /**
     * The loading hooks from the View contract map onto the base fragment's helpers.
     */
    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

    /**
     * Built when the fragment is constructed, before onActivityCreated attaches it. Its event
     * interface sends every row event to handleClickEvent, and a null event throws at t!!.
     */
    val adapter: BaseRvFooterAdapterImpl = object : BaseRvFooterAdapterImpl(object : UIEventInterface{
        override fun event(t: Any?, position: Int) {
            handleClickEvent(t!!, position)
        }
    }) {
        override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            // Every view type that reaches this method gets a MyTaskHolder built with this
            // adapter.
            return MyTaskHolder.create(parent!!, this)
        }
    }

    private fun startIntegralRuleActivity() {
        // Uses the same title and url extras as the invite case in handleClickEvent, here pointing
        // at the points rule page.
        val intent = android.content.Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", "积分规则")
        intent.putExtra("url", Url.INTEGRAL_RULE_UTL)
        startActivity(intent)
    }
}
