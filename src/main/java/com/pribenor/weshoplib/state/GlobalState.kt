/*
 * Process-wide holder that keeps the token and user info in memory. Each is saved to storage when
 * written and reloaded from storage when a read finds it empty or null.
 */
package com.pribenor.weshoplib.state

import com.prirovia.common.utils.SaveObjectUtil
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.SigBean
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.PrefUtil

object GlobalState {
    var isGoMainEnable: Boolean = true
        private set

    // Falls back to the stored token when the cached one is empty
    var authToken: String = ""
        get() {
            if(field.length == 0){
                LogUtil.e("authToken","empty")
                field = PrefUtil.getToken(Tool.context)
            }
            return field
        }
        set(value) {
            // Saved before caching, so a later read that finds the field empty reloads this value.
            PrefUtil.setToken(value,Tool.context)
            field = value
        }

    var userInfo:UserInfo? = null
        get() {
            if(field == null){
                // If nothing is stored, the field stays null and this lookup runs again on the
                // next read.
                val t = SaveObjectUtil.instance.getStoreObject(Tool.context,"userInfo.txt")
                if(t != null){
                    field = t as UserInfo
                }
            }
            return field
        }
        set(value) {
            // A null value skips storing, so the saved object comes back on the next read.
            value?.let {
                SaveObjectUtil.instance.storeObject(Tool.context,"userInfo.txt",it)
            }
            field = value
        }

    var sigBean: SigBean? = null

}
