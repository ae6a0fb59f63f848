/*
 * Bundles the supplier, banner and product category lists as java.util.ArrayList fields.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class HomepageData constructor(val supplier: ArrayList<SupplierData>, val banner: ArrayList<BannerData>, val category: ArrayList<ProductCategoryData>)
