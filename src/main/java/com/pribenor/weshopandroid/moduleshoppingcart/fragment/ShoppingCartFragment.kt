/*
 * Shows the user's shopping cart as a vertical list and keeps the total price, the select-all box
 * and the bottom bar in step with a local list of items. The presenter loads the cart and calls
 * back into showMyShoppingCart, which replaces dataList, leaves manage mode and refreshes the
 * adapter and the total. Row events from ShoppingCartHolder reach handleEvent through the
 * adapter's UIEventInterface. handleEvent either recomputes locally or asks the presenter to
 * change quantity or specification, and the presenter's callbacks then update dataList. isManager
 * decides whether the bottom bar offers settling or delete/clear, and deletions are sent only
 * after a confirm dialog.
 */
package com.pribenor.weshopandroid.moduleshoppingcart.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.dialog.PriroviaConfirmDialog
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.moduleshoppingcart.R
import com.pribenor.weshopandroid.moduleshoppingcart.holder.ShoppingCartHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.ProductSpecificationBottomSheet
import com.pribenor.weshoplib.view.StyledTextView
import com.quarafen.android.modularization.call
import java.text.DecimalFormat

class ShoppingCartFragment : BaseMvpSupportFragment<ShoppingCartContract.View, ShoppingCartPresenter>(),
    ShoppingCartContract.View {
    /**
     * True while the manage bar (delete and clear) is shown instead of the settle bar.
     * changeManageUI toggles it, and showMyShoppingCart resets it to false on every load.
     */
    private var isManager = false
    override var mPresenter = ShoppingCartPresenter()

    /**
     * Backing list for the rows; adapter.update receives this same list. Select-all and the
     * quantity callbacks change its items' isChecked and productNum in place, so the rows and the
     * totals read the same objects.
     */
    private val dataList = ArrayList<MyShopingCartData>()

    /**
     * Every row event goes to handleEvent together with the row position.
     */
    private val adapter = object : BaseRvFooterAdapterImpl(
        object : UIEventInterface {
            override fun event(eventType: Any, position: Int) {
                handleEvent(eventType, position)
            }
        }
    ) {
        override fun onCreateViewHolderAfterFooterImpl(
            parent: ViewGroup?,
            viewType: Int
        ): BaseViewHolder {
            // Each non-footer row is a ShoppingCartHolder bound to this adapter, which routes its
            // clicks to the UIEventInterface above.
            return ShoppingCartHolder.create(parent!!, this)
        }
    }

    override fun getLayoutId() = R.layout.shopping_fragment_shopping_cart

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        requireView().findViewById<CustomToolBar>(R.id.toolbar).setBackListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireActivity().finish()
            }
        })

        val linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The layout manager and adapter are attached before the cart request, so the
        // adapter.update in showMyShoppingCart lands on a RecyclerView that is ready.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        //发起请求
        mPresenter.reqMyShoppingCart()

        requireView().findViewById<CheckBox>(R.id.checkbox_all).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // By the time onClick runs, the box has already flipped, so its new isChecked
                // value is applied to every item.
                selectAllProduct(requireView().findViewById<CheckBox>(R.id.checkbox_all).isChecked)
            }
        })

        requireView().findViewById<CustomToolBar>(R.id.toolbar).setRightOptionListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                changeManageUI()
            }
        })

        requireView().findViewById<StyledTextView>(R.id.stv_clear_shopping_cart).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                 clearShoppingCart()
            }
        })

        requireView().findViewById<StyledTextView>(R.id.stv_delete_shopping_cart).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                deleteShoppingCart()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_settle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
               toSettle()
            }
        })
    }

    /**
     * Collects the checked items in list order and hands them to the order module's confirm-order
     * screen. It returns silently on an empty cart and shows a toast when nothing is checked.
     */
    private fun toSettle() {
        val list = ArrayList<MyShopingCartData>()
        if(dataList.isEmpty()) {
            return
        }

        for(data in dataList) {
            if(data.isChecked) {
                list.add(data)
            }
        }

        if(list.isEmpty()) {
            toast("请选中产品")
            return
        }

        // call is addressed by module name and action, and the lambda fills the bundle with the
        // serializable item list and the source type.
        call("module_order","open_confirm_order_fragment") {
               bundle.putSerializable("product_list",list)
               bundle.putString("type","shopping_cart")
        }
    }

    /**
     * Presenter callback with the freshly loaded cart. It always leaves manage mode first, so a
     * reload after a delete or a clear comes back to the settle bar.
     */
    override fun showMyShoppingCart(data: List<MyShopingCartData>) {
        isManager = false
        requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_settle).visibility = View.VISIBLE
        requireView().findViewById<CustomToolBar>(R.id.toolbar).setRightText("管理")
        
        dataList.clear()
        dataList.addAll(data)
        adapter.update(dataList)
        // An empty cart hides the list, the bottom bar and the toolbar's right text, and shows the
        // empty layout instead.
        if(dataList.isEmpty()) {
            requireView().findViewById<View>(R.id.layout_empty_ui).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_bar).visibility = View.GONE
            requireView().findViewById<CustomToolBar>(R.id.toolbar).setRightText("")
        }

        // The total is recomputed from the loaded items' own isChecked flags.
        updateTotalPrice()
    }

    //删除购物车
    private fun deleteShoppingCart() {
        // Only acts in manage mode, and it collects the cartId of every checked item.
        var stringBuffer = StringBuffer()
        if(!isManager) {
            return
        }

        var num = 0
        for(data in dataList) {
            if(data.isChecked) {
               num++
               stringBuffer.append("${data.cartId},")
            }
        }

        var ids = stringBuffer.toString()
        // Cuts the trailing separator, e.g. checked ids 12 and 34 build "12,34," which becomes
        // "12,34".
        if(ids.length>0&&ids[ids.length-1].toString() == ",") {
           ids = ids.substring(0,ids.length-1)
        }

        if(num ==0) {
            toast("请选择产品")
            return
        }

        // The dialog shows how many items are checked. The presenter is called only on confirm,
        // with the ids string built before the dialog opened.
        val dialog = PriroviaConfirmDialog.getInstance("确认将这${num}个商品删除？",null,"删除","取消")
        dialog.show(childFragmentManager, PriroviaConfirmDialog::class.java.name)
        dialog.setCallback(object : PriroviaConfirmDialog.Callback {
            override fun confirm() {
                mPresenter.deleteShoppingCart(ids)
            }

            override fun cancel() {

            }
        })
    }

    //清空购物车
    private fun clearShoppingCart() {
        // On confirm the presenter clears the cart, and clearShoppingCartSuccess then reloads it.
        val dialog = PriroviaConfirmDialog.getInstance("确认删除购物车所有商品？",null,"删除","取消")
        dialog.show(childFragmentManager, PriroviaConfirmDialog::class.java.name)
        dialog.setCallback(object : PriroviaConfirmDialog.Callback {
            override fun confirm() {
                mPresenter.clearShoppingCart()
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Does nothing on an empty cart, so manage mode can't be entered with nothing to delete.
     * Otherwise it swaps the two bottom bars and sets the toolbar's right text to the same texts
     * that showMyShoppingCart uses.
     */
    private fun changeManageUI() {
        if(dataList.isEmpty()) {
            return
        }
        
        isManager = !isManager

        if(isManager) {
            requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_settle).visibility = View.GONE
            requireView().findViewById<CustomToolBar>(R.id.toolbar).setRightText("完成")
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_settle).visibility = View.VISIBLE
            requireView().findViewById<CustomToolBar>(R.id.toolbar).setRightText("管理")
        }

    }

    /**
     * Sets every item's flag, redraws the whole list and then recomputes the total.
     */
    private fun selectAllProduct(select: Boolean) {
        for(data in dataList) {
            data.isChecked = select
        }

        adapter.update(dataList)

        updateTotalPrice()
    }

    /**
     * Sums salePrice × productNum over the checked items as a Float and counts checked rows, not
     * units. E.g. two checked rows at 9.90 × 2 and 5.00 × 1 give 24.8, which the "0.00" pattern
     * shows as "24.80", with a count of 2.
     */
    private fun updateTotalPrice() {
        var totalPrice = 0f
        var selectNumber = 0
        for(data in dataList) {
            if(data.isChecked) {
                totalPrice+=data.salePrice*data.productNum
                selectNumber++
            }
        }

        val df = DecimalFormat("0.00")
        requireView().findViewById<TextView>(R.id.tv_total_price).text = df.format(totalPrice)

        // Above 99 the count is capped, e.g. 120 checked shows "去结算(99+)".
        if(selectNumber > 99) {
            requireView().findViewById<TextView>(R.id.tv_settle).text = "去结算(99+)"
        } else {
            requireView().findViewById<TextView>(R.id.tv_settle).text = "去结算(${selectNumber})"
        }
    }

    /**
     * Called by the presenter after a quantity change. Both callbacks carry the new quantity and
     * the position that handleEvent passed along with the request.
     */
    override fun productNumPlusOne(cartId: String, num: Int,position:Int) {
        updateItem(cartId,num,position)
    }

    override fun productNumMinusOne(cartId: String, num: Int,position:Int) {
        updateItem(cartId,num,position)
    }

    /**
     * Sets productNum on every item whose cartId matches, then redraws only the row at the given
     * position, which came from the original event.
     */
    private fun updateItem(cartId: String, num: Int,position:Int) {
        for(data in dataList) {
            if(data.cartId == cartId) {
                data.productNum = num
            }
        }

        adapter.notifyItemChanged(position)

        updateTotalPrice()
    }

    /**
     * Reloads the cart, and the view is rebuilt in showMyShoppingCart.
     */
    override fun clearShoppingCartSuccess() {
        mPresenter.reqMyShoppingCart()
    }

    /**
     * Opens the specification bottom sheet for one cart item.
     */
    override fun showProductSpecificationDialog(specificationBean: ProductSpecificationBean,shopData: MyShopingCartData) {
        val dialog = ProductSpecificationBottomSheet.newInstance(specificationBean,shopData,object : ProductSpecificationBottomSheet.Callback {
            override fun callback(
                attrId: String,
                npId: String,
                attrName: String,
                npName: String,
                prodId: Long,
                num: Int,
                price: Float,
                eventType: Int
            ) {
                // Choosing the same npId and attrId the item already has sends no request. Any
                // other choice asks the presenter to update the item's attributes, with the
                // product id passed as a string.
                if(shopData.npId==npId&&shopData.attrId==attrId) {
                    return
                }

                mPresenter.updateShoppingCartAttr(prodId.toString(),shopData.cartId,attrId,npId)
            }
        })

        dialog.show(childFragmentManager, ProductSpecificationBottomSheet::class.java.name)
    }

    /**
     * Both loading hooks hand off to the base fragment's showLoading and dismissLoading.
     */
    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

    private fun handleEvent(event: Any, position: Int) {
        // Every adapter event must be a Msg, because this cast throws on anything else. Event
        // types not listed below are ignored.
        val msg = event as Msg

        when (msg.what) {
            // A row's check changed. It recomputes the total, and select-all is ticked
            // only if every item is checked (an empty list counts as all checked).
            ShoppingCartHolder.TYPE_EVENT_CHECK_CHANGE -> {
               updateTotalPrice()

                var isAllChecked = true
                for(data in dataList) {
                    if(!data.isChecked) {
                        isAllChecked = false
                        break
                    }
                }

                requireView().findViewById<CheckBox>(R.id.checkbox_all).isChecked = isAllChecked
            }
            // Requests productNum + 1 with action flag 1. The local count changes only through
            // productNumPlusOne.
            ShoppingCartHolder.TYPE_EVENT_NUM_PLUS -> {
                // obj1 carries the row's item, and its current productNum is the base for the
                // requested quantity.
                var data = msg.obj1 as MyShopingCartData
                //执行增加一件操作
                mPresenter.updateShoppingCart(data.prodId.toString(),data.cartId,data.productNum+1,data.attrId,data.npId,1,position)
            }
            // Requests productNum − 1 with action flag 2. The local count changes only through
            // productNumMinusOne.
            ShoppingCartHolder.TYPE_EVENT_NUM_MINUS ->  {
                var data = msg.obj1 as MyShopingCartData
                //执行减少一件操作
                mPresenter.updateShoppingCart(data.prodId.toString(),data.cartId,data.productNum-1,data.attrId,data.npId,2,position)
            }
            // Fetches the item's specification, which is then shown by
            // showProductSpecificationDialog.
            ShoppingCartHolder.TYPE_EVENT_MODIFY_SPECIFICATION ->  {
                val data = msg.obj1 as MyShopingCartData
                //拉取属性
                mPresenter.reqProductSpecification(data)
            }
        }
    }
}
