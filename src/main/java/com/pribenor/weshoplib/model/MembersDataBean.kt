/*
 * Groups one superior MembersInfo with an InferiorsInfo; neither may be null.
 */
package com.pribenor.weshoplib.model

data class MembersDataBean(val superior: MembersInfo, val inferiors: InferiorsInfo)
