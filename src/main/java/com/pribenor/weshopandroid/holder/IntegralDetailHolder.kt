/*
 * Renders one IntegralInfo entry as a points-history row. The source code picks the tag icon, text
 * colour and sign shown for the points. The title and the date, formatted by TimeUtil, are set for
 * every entry.
 */
package com.pribenor.weshopandroid.holder

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.IntegralInfo
import com.pribenor.weshoplib.util.TimeUtil
import kotlinx.android.synthetic.main.item_integral_detail.view.*

class IntegralDetailHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    override fun update(obj: Any?, position: Int) {
        val integralInfo = obj as IntegralInfo
        //0：购物返现 1：商家活动 2：签到 3：完成任务
        when (integralInfo.source) {
            // For source 0, integral_type 1 selects the transaction tag, and any other type
            // selects the back-money icon. The value is shown in gray with no sign added, so 20
            // stays "20" and -20 stays "-20".
            0 -> {
                if (integralInfo.integral_type == 1) {
                    itemView.iv_integral_type.setImageResource(R.mipmap.integral_transaction_tag)
                } else {
                    itemView.iv_integral_type.setImageResource(R.mipmap.integral_back_money)
                }
                // The colour is set in every branch because a reused holder keeps the colour from
                // its last bind.
                itemView.tv_integral.setTextColor(
                    ContextCompat.getColor(
                        itemView.context!!,
                        R.color.color_gray_666666
                    )
                )
                itemView.tv_integral.text = integralInfo.integral.toString()
            }
            // Sources 1 to 3 differ only in their icon; each uses the theme colour and adds "+",
            // so 50 shows as "+50".
            1 -> {
                itemView.iv_integral_type.setImageResource(R.mipmap.integral_acitivty_tag)
                itemView.tv_integral.setTextColor(
                    ContextCompat.getColor(
                        itemView.context!!,
                        R.color.color_theme
                    )
                )
                itemView.tv_integral.text = "+" + integralInfo.integral.toString()

            }
            2 -> {
                itemView.iv_integral_type.setImageResource(R.mipmap.integral_sign_in_tag)
                itemView.tv_integral.setTextColor(
                    ContextCompat.getColor(
                        itemView.context!!,
                        R.color.color_theme
                    )
                )
                itemView.tv_integral.text = "+" + integralInfo.integral.toString()

            }
            3 -> {
                itemView.iv_integral_type.setImageResource(R.mipmap.integral_completed_task_tag)
                itemView.tv_integral.setTextColor(
                    ContextCompat.getColor(
                        itemView.context!!,
                        R.color.color_theme
                    )
                )
                itemView.tv_integral.text = "+" + integralInfo.integral.toString()

            }
        }
        // A source outside 0 to 3 matches no branch, so only these two fields change and the icon
        // and points keep what the view held before.
        itemView.tv_integral_name.text = integralInfo.title
        itemView.tv_time.text = TimeUtil.getTimeYearAndMonthDay(integralInfo.createTime)
    }

    companion object {
        /**
         * Here view is the parent ViewGroup that the row is inflated against.
         */
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): IntegralDetailHolder {
            return IntegralDetailHolder(
                inflateItemView(R.layout.item_integral_detail, view),
                adapter
            )
        }
    }

}
