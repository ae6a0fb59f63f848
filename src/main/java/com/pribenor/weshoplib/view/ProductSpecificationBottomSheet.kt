/*
 * Shows a bottom sheet where the user picks one entry from each of up to two specification lists,
 * sets a quantity and confirms, and reports the choice through Callback. A companion newInstance
 * puts the product data, image, price and optional eventType into the arguments bundle and sets
 * the callback, plus any preselected ids, as plain fields. onActivityCreated reads the bundle,
 * fills the two Flexbox containers with chips and wires the buttons. Chip clicks write the shared
 * selection fields (attrId, npId, names, proId, salePrice), which the confirm buttons check before
 * calling back and dismissing.
 */
package com.pribenor.weshoplib.view

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.forEach
import com.google.android.flexbox.FlexboxLayout
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.PriceSpecification
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.util.GlideUtil

import java.text.DecimalFormat

class ProductSpecificationBottomSheet : BottomSheetDialogFragment() {

    /**
     * Starts as the argument price and is replaced by a chip's price whenever a type-1 chip is
     * clicked; this value goes to the callback.
     */
    var salePrice: Float = 0f
    private var callback: Callback? = null
    /**
     * Id chosen in the price-specification list; empty means nothing chosen there yet, which
     * blocks confirmation while that list is shown.
     */
    private var attrId: String = ""
    private var npId: String = ""
    /**
     * Set by whichever chip, of either list, was clicked last.
     */
    private var proId: Long = 0
    private var attrName01: String = ""
    private var attrName02: String = ""
    /**
     * Heading of the price-specification list; non-empty means the list is shown and a choice in
     * it is required.
     */
    var priceSkuName1: String = ""
    var outPriceSkuName2: String = ""
    /**
     * Quantity sent to the callback; the minus button keeps it at 1 or more.
     */
    private var num: Int = 1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_product_specification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The callback and the preselected ids are not saved with the sheet: one that the system
        // recreates closes, so that no choice is confirmed into nothing.
        if (callback == null) {
            dismiss()
            return
        }

        // Runs here because it needs both the dialog window and the inflated view, which exist
        // only at this point.
        initBottomSheetBehavior()

        // The bundle is only filled by newInstance, so the !! here assumes the sheet was built
        // through one of those factories.
        val specificationBean = arguments!!.getSerializable("data")
        val url = arguments!!.getString("img")
        salePrice = arguments!!.getFloat("salePrice")
        GlideUtil.loadImage(context!!, url, requireView().findViewById(R.id.iv_product_img))
        // Two fixed decimals, e.g. 12.5 shows as "¥12.50".
        requireView().findViewById<TextView>(R.id.tv_sale_price).text = "¥" + DecimalFormat("0.00").format(salePrice)
        if (null != specificationBean) {
            (specificationBean as ProductSpecificationBean)
            priceSkuName1 = specificationBean.data!!.withPrice!!.skuName
            if (priceSkuName1?.isNotEmpty() == true) {
                requireView().findViewById<TextView>(R.id.tv_specification).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_specification).text = priceSkuName1
                requireView().findViewById<FlexboxLayout>(R.id.fbl_container_specification).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_line_02).visibility = View.VISIBLE
                // Each entry becomes a chip tagged with its spec text; type 1 marks it as part of
                // the price list.
                for (item in specificationBean.data.withPrice!!.skuList) {
                    val layoutParams = FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val flexboxItemChild = createBaseFlexItemTextView(item, 1)
                    // Top margin is 10 raw pixels while the right gap is converted from 15dp.
                    layoutParams.setMargins(0, 10, SizeUtil.dip2px(context!!, 15F), 0)
                    requireView().findViewById<FlexboxLayout>(R.id.fbl_container_specification).addView(flexboxItemChild, layoutParams)
                }
            }
            // Second list, built like the first but with type 2, so its chips set npId and
            // attrName02 and leave the price alone.
            outPriceSkuName2 = specificationBean.data!!.outPrice!!.skuName
            if (outPriceSkuName2?.isNotEmpty() == true) {
                requireView().findViewById<TextView>(R.id.tv_color).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_color).text = outPriceSkuName2
                requireView().findViewById<FlexboxLayout>(R.id.fbl_container_color).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_bg_01).visibility = View.VISIBLE
                for (item in specificationBean.data.outPrice!!.skuList) {
                    val layoutParams = FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val flexboxItemChild = createBaseFlexItemTextView(item, 2)
                    layoutParams.setMargins(0, 10, SizeUtil.dip2px(context!!, 15F), 0)
                    requireView().findViewById<FlexboxLayout>(R.id.fbl_container_color).addView(flexboxItemChild, layoutParams)
                }
            }
            // Runs after both containers are filled, because updateView finds the preselected chip
            // by tag among these children.
            initView()
        }

        // Missing eventType reads as 2, which is what the cart factory leaves, so that path shows
        // only the single confirm button.
        if (arguments!!.getInt("eventType", 2) == 1) {
            requireView().findViewById<LinearLayout>(R.id.ll_buy_self).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_add_shopping_cart).setOnClickListener {
                // A list whose heading is non-empty must have its id chosen, e.g. heading present
                // but attrId empty gives a toast and no callback.
                if ((priceSkuName1?.isNotEmpty() == true && attrId.isEmpty())
                        || (outPriceSkuName2?.isNotEmpty() == true && npId.isEmpty())) {
                    "请选择产品规格".toast()
                    return@setOnClickListener
                }
                // Add-to-cart reports eventType 2 while the tv_bug_now button reports 1, so the
                // receiver tells the two actions apart by that value.
                callback?.callback(attrId, npId, attrName01, attrName02, proId, num, salePrice, 2)
                // dismissAllowingStateLoss does not throw if the host's state was already saved.
                dismissAllowingStateLoss()
            }
            requireView().findViewById<TextView>(R.id.tv_bug_now).setOnClickListener {
                if ((priceSkuName1?.isNotEmpty() == true && attrId.isEmpty())
                        || (outPriceSkuName2?.isNotEmpty() == true && npId.isEmpty())) {
                    "请选择产品规格".toast()
                    return@setOnClickListener
                }
                callback?.callback(attrId, npId, attrName01, attrName02, proId, num, salePrice, 1)
                dismissAllowingStateLoss()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_buy_self).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // No upper limit is applied to the quantity.
        requireView().findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            num += 1
            requireView().findViewById<TextView>(R.id.tv_num).text = num.toString()
        }
        requireView().findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            // Keeps the quantity from dropping below 1.
            if (1 == num) {
                return@setOnClickListener
            }
            num -= 1
            requireView().findViewById<TextView>(R.id.tv_num).text = num.toString()
        }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if ((priceSkuName1?.isNotEmpty() == true && attrId.isEmpty())
                    || (outPriceSkuName2?.isNotEmpty() == true && npId.isEmpty())) {
                "请选择产品规格".toast()
                return@setOnClickListener
            }
            // The single confirm button always reports eventType 2.
            callback?.callback(attrId, npId, attrName01, attrName02, proId, num, salePrice, 2)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Restores a preselection passed by the cart factory: writes the summary text and highlights
     * the chips whose text matches the stored names.
     */
    private fun initView() {
        // Both names set gives both in quotes; only the second gives it alone; any other case
        // shows the first, which may be an empty pair of quotes.
        if (attrName01.isNotEmpty() && attrName02.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName01\"、\"$attrName02\""
        } else if (attrName01.isEmpty() && attrName02.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName02\""
        } else {
            requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName01\""
        }

        if (attrId.isNotEmpty()) {
            // A preselected sheet hides the quantity row, so num stays 1 unless changed before
            // this ran.
            requireView().findViewById<LinearLayout>(R.id.ll_num).visibility = View.GONE
            updateView(attrName01, 1)
        }

        if (npId.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_num).visibility = View.GONE
            // 0 selects the color list in updateView, since any type other than 1 does.
            updateView(attrName02, 0)
        }
    }

    /**
     * Builds one selectable chip; the tag equals the spec text, so chips with equal text in one
     * list are highlighted together.
     */
    private fun createBaseFlexItemTextView(item: PriceSpecification, type: Int): TextView {
        return TextView(context!!).also {
            it.text = item.spec
            it.setPadding(SizeUtil.dip2px(context!!, 30F), SizeUtil.dip2px(context!!, 8F), SizeUtil.dip2px(context!!, 30F), SizeUtil.dip2px(context!!, 8F))
            it.setBackgroundResource(R.drawable.bg_gray_radius_15)
            it.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_333333))
            it.tag = item.spec
            // For example, clicking a type-1 chip "A" priced 99 highlights it, shows "¥99.00", and
            // sets attrId and attrName01 to that entry's values.
            it.setOnClickListener { v ->
                updateView(item.spec, type)
                // Only the price list changes the price; a chip from the other list keeps whatever
                // price was shown.
                if (type == 1) {
                    salePrice = item.salePrice.toFloat()
                    requireView().findViewById<TextView>(R.id.tv_sale_price).text = "¥" + DecimalFormat("0.00").format(salePrice)
                }
                if (type == 1) {
                    attrId = item.attrId.toString()
                    attrName01 = item.spec
                } else {
                    npId = item.npId.toString()
                    attrName02 = item.spec
                }
                proId = item.proId
                // Same summary rules as initView, recomputed after each click so it reflects both
                // lists.
                if (attrName01.isNotEmpty() && attrName02.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName01\"、\"$attrName02\""
                } else if (attrName01.isEmpty() && attrName02.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName02\""
                } else {
                    requireView().findViewById<TextView>(R.id.tv_selected).text = "已选：\"$attrName01\""
                }
            }
        }
    }

    // Highlights the item whose tag equals spec; type 1 is the price specification list, any other the color list.
    private fun updateView(spec: String, type: Int) {
        if (type == 1) {
            requireView().findViewById<FlexboxLayout>(R.id.fbl_container_specification).forEach {
                if (it.tag == spec) {
                    it.setBackgroundResource(R.drawable.bg_them_gradation_radius_15)
                } else {
                    it.setBackgroundResource(R.drawable.bg_gray_radius_15)
                }
            }
        } else {
            requireView().findViewById<FlexboxLayout>(R.id.fbl_container_color).forEach {
                if (it.tag == spec) {
                    it.setBackgroundResource(R.drawable.bg_them_gradation_radius_15)
                } else {
                    it.setBackgroundResource(R.drawable.bg_gray_radius_15)
                }
            }
        }
    }

    /**
     * Sets a 600dp peek height on the support library's bottom sheet container so it opens mostly
     * shown, and clears that container's background so only the inflated layout's background is
     * seen.
     */
    private fun initBottomSheetBehavior() {
        val bottomSheetBehavior = BottomSheetBehavior.from(dialog!!.window!!.findViewById<View>(android.support.design.R.id.design_bottom_sheet))
        bottomSheetBehavior.setPeekHeight(SizeUtil.dip2px(context!!, 600F))

        val parentView = view
        val parent = parentView!!.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
    }

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    /**
     * The arguments map in order to attrId, npId, attrName01, attrName02, proId, num, salePrice
     * and the event type (1 from the buy-now button, 2 from the others).
     */
    interface Callback {
        fun callback(attrs: String, npId: String, attrName: String, npName: String, proId: Long, num: Int, salePrice: Float, eventType: Int)
    }

    companion object {
        /**
         * Builds a sheet without preselection; eventType 1 shows the add-to-cart and buy-now pair,
         * any other value the single confirm button.
         */
        fun newInstance(data: ProductSpecificationBean, img: String, salePrice: Float, eventType: Int = 2, callback: Callback): ProductSpecificationBottomSheet {
            val fragment = ProductSpecificationBottomSheet()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            bundle.putString("img", img)
            bundle.putFloat("salePrice", salePrice)
            bundle.putInt("eventType", eventType)
            fragment.arguments = bundle
            fragment.callback = callback
            return fragment
        }

        /**
         * Builds a sheet from a cart entry, reusing its image and price and preselecting its ids
         * and names; no eventType is stored, so the single confirm button is used.
         */
        fun newInstance(specificationBean: ProductSpecificationBean, shopData: MyShopingCartData, callback: Callback): ProductSpecificationBottomSheet {
            val fragment = ProductSpecificationBottomSheet()
            val bundle = Bundle()
            bundle.putSerializable("data", specificationBean)
            bundle.putString("img", shopData.imgUrl)
            bundle.putFloat("salePrice", shopData.salePrice)
            fragment.arguments = bundle
            // These preselected values and the callback are plain fields, not arguments, so only
            // this instance holds them; the bundle is the only state the system restores, so a
            // recreated sheet closes (onActivityCreated).
            fragment.attrId = shopData.attrId
            fragment.npId = shopData.npId
            fragment.attrName01 = shopData.attrName
            fragment.attrName02 = shopData.npName
            fragment.callback = callback
            return fragment
        }
    }
}
