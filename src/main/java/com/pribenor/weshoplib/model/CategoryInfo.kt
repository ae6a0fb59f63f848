/*
 * Pairs a category id with its name. It implements Serializable so instances work with Java
 * serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class CategoryInfo(
        val categoryId: Int,
        val categoryName: String
) : Serializable
