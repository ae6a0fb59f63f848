/*
 * Extends BaseVo with a single read-only Boolean data field.
 */
package com.pribenor.weshoplib.model

data class IsImprovedAccountInfo(
    val data: Boolean
) : BaseVo()
