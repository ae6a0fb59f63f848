// Stand-in for the shop backend (stubs/server): the mine tab's endpoints: the wallet (income, withdrawals, taxes,
// super code income), points (daily sign-in, tasks, records), the profile and its real-name verification.
package shopbackend

import com.pribenor.weshoplib.model.GerRewardData
import com.pribenor.weshoplib.model.ImproveProfileInfo
import com.pribenor.weshoplib.model.IncomeDetailInfo
import com.pribenor.weshoplib.model.IncomeListData
import com.pribenor.weshoplib.model.IntegralData
import com.pribenor.weshoplib.model.IntegralInfo
import com.pribenor.weshoplib.model.MyAssetDetailData
import com.pribenor.weshoplib.model.MyOrderDetailInfo
import com.pribenor.weshoplib.model.MySignData
import com.pribenor.weshoplib.model.MyTaskData
import com.pribenor.weshoplib.model.OrderDetailInfo
import com.pribenor.weshoplib.model.PayTaxInfo
import com.pribenor.weshoplib.model.PayTaxListData
import com.pribenor.weshoplib.model.ProfileInfo
import com.pribenor.weshoplib.model.SuperCodeIncomeData
import com.pribenor.weshoplib.model.SuperCodeIncomeRecords
import com.pribenor.weshoplib.model.SuperCodeMonthIncomeData
import com.pribenor.weshoplib.model.WithdrawCashInfo
import com.pribenor.weshoplib.model.WithdrawCashListData
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date

private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")
private val PHONE = Regex("^1\\d{10}$")

/** A user's money and points: what the wallet and the points pages show. */
class Wallet {
    /** Income records (incomeType "0" shop, "1" service; type GOODS_RECASH, SHENKAR_RECASH, LOAN_RECASH). */
    val incomes = ArrayList<IncomeDetailInfo>()

    /** The order behind each sale's income, by its transactionId. */
    val orders = HashMap<String, OrderDetailInfo>()
    val withdrawals = ArrayList<WithdrawCashInfo>()
    val taxes = ArrayList<PayTaxInfo>()
    val superCodeIncomes = ArrayList<SuperCodeIncomeRecords>()

    /** Points records (integral_type 1 earned, 2 spent). */
    val points = ArrayList<IntegralInfo>()
    var signDays = 0
    var lastSignIn: LocalDate? = null

    /** The tasks taken (aitId), and those whose reward was collected. */
    val tasksTaken = HashSet<String>()
    val tasksDone = HashSet<String>()

    /** The real-name and bank details, once submitted. */
    var profile: ProfileInfo? = null

    val balance get() = incomes.sumOf { it.income.toDouble() } - withdrawals.sumOf { it.amount.toDouble() }
}

/**
 * Adds [delta] points to the account (negative: spent) and keeps the record; [source] 0 shopping,
 * 1 a merchant's activity, 2 sign-in, 3 a task.
 */
fun Account.points(delta: Int, title: String, source: Int) {
    integral += delta
    wallet.points += IntegralInfo(source, System.currentTimeMillis(), Math.abs(delta), title, if (delta >= 0) 1 else 2)
}

/**
 * A paid order ([products]: the seed's products of its lines, in their order): the agent [buyer] signed under for each
 * product's supplier earns the product's reward on each item, as sale income with the order behind it. An agent who
 * earns on several of its products gets one record, named after the first of them, as the order is after its first.
 */
internal fun Store.paid(buyer: Account, order: MyOrderDetailInfo, products: List<SeedProduct>) {
    order.orderProducts.zip(products).filter { it.second.policy != null }.groupBy { buyer.superiors[it.second.supplierId] }
        .forEach { (agentId, lines) ->
            val agent = agentId?.let { accounts[it] } ?: return@forEach
            val (first, p) = lines.first()
            val income = lines.sumOf { (line, product) -> (product.policy!!.policy * line.productQuantity).toDouble() }.toFloat()
            val wallet = agent.wallet
            wallet.incomes += IncomeDetailInfo(
                wallet.incomes.size + 1L, p.id.toLong(), order.orderNo, agent.info.id, "GOODS_RECASH",
                "%.2f".format(lines.sumOf { it.first.productAmount.toDouble() }), (wallet.balance + income).toFloat(),
                p.name, p.imgUrl, "", income, "0", order.payTime, p.smallImgUrl, 0, 0, 0, 0
            )
            wallet.orders[order.orderNo] = OrderDetailInfo(
                first.productName, p.price, first.productPrice, first.productPic, lines.sumOf { it.first.productQuantity },
                order.actualAmount, order.orderNo, order.amount, order.payWay, order.reveName, order.mobile, order.adress,
                p.policy!!.policy, income, "", order.payTime
            )
        }
}

private fun month(time: Long) = SimpleDateFormat("yyyyMM").format(Date(time))

/** The ID number's check digit (GB 11643) is right. */
private fun idCardValid(id: String): Boolean {
    if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

/** The card number passes the Luhn check. */
private fun cardValid(number: String): Boolean {
    if (!Regex("^\\d{12,19}$").matches(number)) return false
    val sum = number.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum()
    return sum % 10 == 0
}

private fun <T> page(call: Call, list: List<T>): List<T> {
    val size = call.params["size"]?.toIntOrNull() ?: 20
    val page = call.params["page"]?.toIntOrNull() ?: 1
    return list.drop((page - 1) * size).take(size)
}

internal fun ShopBackend.mineApi() {
    fun wallet(call: Call) = call.user().wallet

    get("/api/v1/asset/detail") { call ->
        val account = call.user()
        val wallet = account.wallet
        val chosen = call.params["strDate"]?.takeIf { it.isNotEmpty() } ?: month(System.currentTimeMillis())
        val incomes = wallet.incomes.filter { month(it.createDate) == chosen }
        fun sum(list: List<IncomeDetailInfo>) = list.sumOf { it.income.toDouble() }.toFloat()
        fun sumOf(type: String) = sum(incomes.filter { it.type == type })
        val today = LocalDate.now().toString()
        val thisMonth = month(System.currentTimeMillis())
        MyAssetDetailData(
            sum(incomes), wallet.balance, salesIncome = sum(incomes.filter { it.incomeType == "0" }),
            serveIncome = sum(incomes.filter { it.incomeType == "1" }),
            todayIncome = sum(wallet.incomes.filter { SimpleDateFormat("yyyy-MM-dd").format(Date(it.createDate)) == today }),
            withdrawAmount = wallet.withdrawals.sumOf { it.amount.toDouble() },
            monthWithdrawAmount = wallet.withdrawals.filter { month(it.createDate) == thisMonth }.sumOf { it.amount.toDouble() },
            taxes = wallet.taxes.sumOf { it.income.toDouble() }.toFloat(),
            integral = account.integral, goodsRecash = sumOf("GOODS_RECASH"), shenkarRecash = sumOf("SHENKAR_RECASH"),
            loanRecash = sumOf("LOAN_RECASH"),
            posRecash = wallet.superCodeIncomes.filter { month(it.createDate) == chosen }.sumOf { it.profit.toDouble() }.toFloat(),
            signSuperCode = wallet.superCodeIncomes.isNotEmpty()
        )
    }
    post("/api/v1/asset/income/list") { call ->
        // the chosen month and the ones before it, newest first
        val upTo = call.params["strdate"].orEmpty()
        val type = when (call.params["type"]) { "0" -> "GOODS_RECASH"; "1" -> "SHENKAR_RECASH"; else -> null }
        val keyword = call.params["keyword"].orEmpty()
        val list = wallet(call).incomes.filter {
            it.incomeType == call.params["incomeType"] && (upTo.isEmpty() || month(it.createDate) <= upTo) &&
                (type == null || it.type == type) && (keyword.isEmpty() || it.productName.contains(keyword) ||
                it.transactionId.contains(keyword))
        }.sortedByDescending { it.createDate }
        IncomeListData(list.size, ArrayList(page(call, list)))
    }
    get("/api/v1/asset/order/detail") { call ->
        wallet(call).orders[call.param("orderNo")] ?: fail(NO_DETAIL)
    }
    post("/api/v1/asset/withdraw") { call ->
        val wallet = wallet(call)
        val bank = wallet.profile?.takeIf { it.authenticationStatus == 2 } ?: fail(NOT_VERIFIED)
        val amount = call.param("amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 } ?: fail(INVALID)
        if (amount.toDouble() > wallet.balance + 1e-9) fail(OVER_BALANCE)
        val id = "W%06d".format(wallet.withdrawals.size + 1)
        // the taxes withheld: the seed's rates (percent) of the amount, to the cent; the rest reaches the card
        val rates = store.seed.withdrawalTax
        val tax = (amount * (rates.individualIncomeTax + rates.vat).toBigDecimal()).movePointLeft(2)
            .setScale(2, RoundingMode.HALF_UP)
        val now = System.currentTimeMillis()
        wallet.withdrawals.add(0, WithdrawCashInfo(id, now, call.user().info.id, amount.toFloat(),
            (amount - tax).toFloat(), 0f, bank.settleBankAccount, (wallet.balance - amount.toDouble()).toFloat()))
        wallet.taxes += PayTaxInfo(wallet.taxes.size + 1, tax.toFloat(), now, amount.toFloat(), rates.individualIncomeTax,
            rates.vat)
        Unit
    }
    get("/api/v1/asset/withdraw/list") { call ->
        wallet(call).withdrawals.let { WithdrawCashListData(it.size, page(call, it)) }
    }
    get("/api/v1/asset/taxes/list") { call ->
        wallet(call).taxes.sortedByDescending { it.createDate }.let { PayTaxListData(it.size, page(call, it)) }
    }
    post("/api/v1/supercode/getIncomeList") { call ->
        val list = wallet(call).superCodeIncomes.sortedByDescending { it.createDate }
        SuperCodeIncomeData(list.size, ArrayList(page(call, list)))
    }
    get("/api/v1/supercode/getSumByYearMonth") { call ->
        wallet(call).superCodeIncomes.groupBy { month(it.createDate) }
            .map { (month, list) -> SuperCodeMonthIncomeData(month, list.sumOf { it.profit.toDouble() }.toFloat()) }
    }

    // points
    fun streak(wallet: Wallet): Int =
        if (wallet.lastSignIn?.let { !it.isBefore(LocalDate.now().minusDays(1)) } == true) wallet.signDays else 0
    get("/api/v1/checkIn/get") { call ->
        val account = call.user()
        MySignData(account.integral, streak(account.wallet), account.wallet.lastSignIn == LocalDate.now())
    }
    get("/api/v1/checkIn") { call ->
        val account = call.user()
        val wallet = account.wallet
        if (wallet.lastSignIn == LocalDate.now()) fail(SIGNED_TODAY)
        wallet.signDays = streak(wallet) + 1
        wallet.lastSignIn = LocalDate.now()
        // day 1 of the streak +4 ... day 7 +10, then +10 a day
        account.points(Math.min(wallet.signDays, 7) + 3, "签到", 2)
        MySignData(account.integral, wallet.signDays, true)
    }
    get("/api/v1/asset/integral/detail") { call ->
        val month = call.params["yearMonth"].orEmpty()
        val type = call.params["integralType"]?.toIntOrNull()
        val list = wallet(call).points.filter {
            (month.isEmpty() || month(it.createTime) == month) && (type == null || it.integral_type == type)
        }.sortedByDescending { it.createTime }
        IntegralData(list.size, ArrayList(page(call, list)))
    }

    /** The task as this user sees it: its count so far and its status (-1 not taken, 0 going, 1 reward due, 2 done). */
    fun task(account: Account, seed: MyTaskData): MyTaskData {
        val thisMonth = month(System.currentTimeMillis())
        val count = when (seed.aitName) {
            "邀请好友用小黄鱼" -> account.info.referrals
            "月累计订单10个" -> account.orders.count { month(it.orderTime) == thisMonth }
            "新用户福利" -> account.orders.size
            "发布原创资讯" -> store.posts.count { it.seed.agentId == account.info.id }
            else -> 0
        }.coerceAtMost(seed.aitTarget)
        val wallet = account.wallet
        val status = when {
            seed.aitId in wallet.tasksDone -> 2
            seed.aitId !in wallet.tasksTaken -> -1
            count >= seed.aitTarget -> 1
            else -> 0
        }
        return seed.copy(aitrCount = count, aitrStatus = status)
    }
    fun seedTask(call: Call) = store.seed.tasks.firstOrNull { it.aitId == call.param("aitId") } ?: fail(INVALID)
    get("/api/v1/taskList") { call -> store.seed.tasks.map { task(call.user(), it) } }
    get("/api/v1/getTask") { call ->
        val account = call.user()
        account.wallet.tasksTaken += seedTask(call).aitId
        task(account, seedTask(call))
    }
    get("/api/v1/receiveAward") { call ->
        val account = call.user()
        val seed = seedTask(call)
        if (task(account, seed).aitrStatus != 1) fail(INVALID)
        account.wallet.tasksDone += seed.aitId
        account.points(seed.aitIntegral.toInt(), seed.aitName, 3)
        GerRewardData(account.integral, task(account, seed))
    }

    // the profile
    fun profile(account: Account) = account.wallet.profile ?: ProfileInfo(
        account.info.phone, account.info.email, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        0, account.info.provinceId, account.info.provinceName, account.info.cityId, account.info.cityName,
        account.info.districtId, account.info.districtName
    )
    get("/api/v1/profile/info") { call -> profile(call.user()) }
    post("/api/v1/auth/ocrIdCard") { call -> call.param("imgUrl"); fail(NOT_READ) }
    post("/api/v1/auth/ocrBankcard") { call -> call.param("imgUrl"); fail(NOT_READ) }
    get("/api/v1/bank/list") { store.seed.banks }
    post("/api/v1/profile/improve") { call ->
        val account = call.user()
        if (account.wallet.profile?.authenticationStatus == 2) fail(INVALID)
        val name = call.param("name")
        val idCard = call.param("idCard")
        val bankAccount = call.param("settleBankAccount")
        val phone = call.param("bankReservedPhone")
        if (!PHONE.matches(phone)) fail(INVALID)
        // the stand-in's check of the four items: a well-formed ID number and card number
        val status = if (idCardValid(idCard) && cardValid(bankAccount)) 2 else 3
        account.wallet.profile = profile(account).copy(
            realName = name, accountNature = "private", idCard = idCard,
            idCardFrontImg = call.params["idCardFrontImg"].orEmpty(), idCardBackImg = call.params["idCardBackImg"].orEmpty(),
            settleAccountName = name, settleIdCard = idCard, settleBankAccount = bankAccount,
            settleCardFrontImg = call.params["settleCardFrontImg"].orEmpty(), bankName = call.param("bankName"),
            bankReservedPhone = phone, authenticationStatus = status
        )
        account.info = account.info.copy(authenticationStatus = status)
        ImproveProfileInfo(status)
    }
    post("/api/v1/profile/changeBankAccount") { call ->
        val account = call.user()
        val profile = account.wallet.profile?.takeIf { it.authenticationStatus == 2 } ?: fail(NOT_VERIFIED)
        if (call.param("accountName") != profile.realName || call.param("idCard") != profile.idCard) fail(INVALID)
        val bankAccount = call.param("bankAccount")
        val phone = call.param("reservedPhone")
        if (!cardValid(bankAccount) || !PHONE.matches(phone)) fail(INVALID)
        account.wallet.profile = profile.copy(settleBankAccount = bankAccount, bankName = call.param("bankName"),
            bankReservedPhone = phone)
        Unit
    }

    // my info
    post("/api/v1/user/info/update") { call ->
        val account = call.user()
        val sex = call.params["sex"]?.let { it.toIntOrNull()?.takeIf { s -> s in 1..2 } ?: fail(INVALID) }
        account.info = account.info.copy(
            avatar = call.params["avatar"] ?: account.info.avatar, sex = sex ?: account.info.sex,
            signature = call.params["signature"] ?: account.info.signature
        )
        account.info
    }
    post("/api/v1/profile/region") { call ->
        val account = call.user()
        account.info = account.info.copy(
            provinceName = call.param("provinceName"), provinceId = call.param("provinceCode").toInt(),
            cityName = call.param("cityName"), cityId = call.param("cityCode").toInt(),
            districtName = call.params["countyName"].orEmpty(), districtId = call.params["countyCode"]?.toIntOrNull() ?: -1
        )
        Unit
    }
    post("/api/v1/user/info/bindingEmail") { call ->
        val account = call.user()
        val email = call.param("email")
        if (!EMAIL.matches(email)) fail(INVALID)
        // a link goes to the address; until it is opened the address waits for verification (2)
        account.info = account.info.copy(email = email, emailStatus = 2)
        println("[shop backend] verification link for $email")
        Unit
    }
    post("/api/v1/user/info/bindingPhone") { call ->
        val account = call.user()
        val phone = call.param("phone")
        if (store.accountByPhone(phone) != null) fail(PHONE_TAKEN)
        store.useCode(phone, call.param("verificationCode"))
        account.info = account.info.copy(phone = phone)
        account.info
    }
}
