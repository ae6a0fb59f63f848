/*
 * Subclass of BaseVo whose data holds one SignContractInfo flag object.
 */
package com.pribenor.weshoplib.model

data class SignContractBean(
        val data: SignContractInfo//是否有合同参考对象
):BaseVo()
