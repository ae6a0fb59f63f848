package com.pribenor.weshoplib.model

/**
 * Order detail for display. price, salePrice and realPrice are separate Float amounts, and
 * orderProducts can list several items beside the top-level product fields.
 */
data class MyOrderDetailInfo(
    val orderStatus: Int,//订单状态
    val expressMsg: String,//物流消息
    val expressName: String,//物流名称
    val expressTime: Long,//物流时间
    val expressNo: String,//物流单号
    val prdtName: String,//订单产品名称
    val price: Float,//原价
    val salePrice: Float,//优惠价格
    val realPrice: Float,//实际支付（销售价格）
    val smallImgUrl: String,//产品图片
    val quantity: Int,//产品数量
    val actualAmount: Float,//实际金额
    val amount: Float,//合计金额
    val orderNo: String,//订单号
    val payWay: Int,//付款方式
    val orderTime: Long,//订单创建时间
    val payTime: Long,//付款时间
    val deliveryTime: Long,//发货时间
    val reveName: String,//收货人名称
    val mobile: String,//收货人手机号
    val adress: String,//收货人地址
    val useIntegral: Int,//可使用积分
    val orderProducts: List<OrderProductInfo>
)
