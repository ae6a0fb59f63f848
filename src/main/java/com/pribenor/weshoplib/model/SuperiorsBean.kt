/*
 * Response wrapper extending BaseVo and marked Serializable, holding a read-only OfficialGroupInfo
 * list.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class SuperiorsBean(val data: List<OfficialGroupInfo>): BaseVo(), Serializable
