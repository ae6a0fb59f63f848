/*
 * Supplies share titles, descriptions and recruiting texts chosen by a product-type string, with
 * fixed text for each known type. For unknown types, getShareRecruitTitle and "SHENKAR" titles use
 * a title picked at random from two, while the other methods return empty text or a string built
 * from the supplier.
 */
package com.pribenor.weshoplib.util.share

import kotlin.LazyThreadSafetyMode

class ShareTextHelper {

    fun getShareTitle(productType: String, name: String = ""): String {
        return when (productType) {
            "POS" -> {
                "收款就用超级码，0.35%超低费率，超优惠，超省钱"
            }
            "LOAN" -> {
                // Only an exact match on one product name gets the first LOAN title. Any other
                // name, including the default empty one, gets the second.
                if (name == "房司令借款") {
                    "钱不够花？最高可借15万，超长分期慢慢还"
                } else {
                    "借钱不求人，安全又快速。360借条，最高可借20万!"
                }
            }
            "LEASE" -> {
                "免押金，随租随换，租赁电脑更划算"
            }
            "SHENKAR" ->{
                getShenCarShareTitle()
            }
            else -> ""
        }
    }

    fun getShareRecruitTitle(productType: String): String {
        return when (productType) {
            "POS" -> {
                "【超级码】推广做的好，每天都是发薪日"
            }
            "LOAN" -> {
                "零成本零风险，坐拿高佣金，一起赚大钱"
            }
            "LEASE" -> {
                "【电脑租赁】一次付出，月月分钱，长做常有"
            }
            else -> {
                getProductShareTitle()
            }
        }
    }

    fun getDescription(productType: String, productName: String): String {
        return when (productType) {
            "POS" -> {
                "用超级码收款，零成本接入移动支付，提升店铺效率，省时省心更省钱"
            }
            "LOAN" -> {
                if (productName == "房司令借款") {
                    "房司令是全国首家专业分期服务平台，借款期限最高36个月，每月利息低至0.59%！"
                } else {
                    "想借钱，就选360借条。美股上市公司背书，最高可借20万，最快5分钟到账！\n"
                }
            }
            "LEASE" -> {
                "主流电脑品牌应有尽有，灵活省心的租赁服务，解决电脑租赁难题"
            }
            "SHENKAR" ->{
                "2019年最值得申请的信用卡都在这里。发卡快、门槛低、额度高、优惠多！赶紧进来薅羊毛"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Unknown types join supplierName and supplierMsg with a full-width comma. Known types ignore
     * both.
     */
    fun getShareRecruitContent(productType: String, supplierName: String, supplierMsg: String): String {
        return when (productType) {
            "POS" -> {
                "做对1件事比瞎忙10件事更重要！推广超级码，每天拿佣金，轻松把钱赚。"
            }
            "LOAN" -> {
                "推荐小贷产品，单笔返佣最高4000元！返佣快，佣金上不封顶！"
            }
            "LEASE" -> {
                "来一起做电脑租赁吧，不用进货，无资金压力，合作期内月月分钱！"
            }
            else -> {
                "$supplierName，$supplierMsg"
            }
        }
    }

    companion object {
        /**
         * Synchronized lazy initialisation creates this instance on first access, even under
         * concurrent calls.
         */
        val instance: ShareTextHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShareTextHelper() }
    }

    private fun getProductShareTitle(): String {
        val list = arrayListOf("做无本买卖，有钱大家一起赚", "大商机！无本万利，有钱一起赚")
        // Math.random() lies in [0,1), so temp lies in [0,10), and its integer part mod 2 gives
        // index 0 or 1. For example, 0.73 gives 7.3, then 7, then index 1.
        val temp = Math.random() * 10
        return list[temp.toInt() % 2]
    }

    private fun getShenCarShareTitle():String{
        val list = arrayListOf("您还缺一张超高额度的信用卡！", "薅银行羊毛， 绝不手软！超高额度信用卡，一键办理！")
        val temp = Math.random() * 10
        // The same parity pick as getProductShareTitle chooses either entry with equal odds.
        return list[temp.toInt() % 2]
    }
}
