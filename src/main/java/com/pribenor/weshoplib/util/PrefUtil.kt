/*
 * Persists small app values in a single private SharedPreferences file named after the package.
 * Each setter writes with apply(), which updates memory at once and writes to disk in the
 * background, and the matching getter reads the same key back. Some keys are fixed, while others
 * are per item, made from a prefix, an underscore and the caller's id. Getters never return null:
 * they fall back to "", "0" or false.
 */
package com.pribenor.weshoplib.util

import android.content.Context

object PrefUtil {
    private const val TOKEN = "token"
    /**
     * A new token replaces the previous one under the same key.
     */
    fun setToken(token:String, context: Context){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(TOKEN,token).apply()
    }
    /**
     * Returns "" when no token has been saved. The !! cannot fail because the default is non-null.
     */
    fun getToken( context: Context): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(TOKEN,"")!!
    }

    //暂存群信息
    private const val GROUP_ID="groupId"
    /**
     * The key is the prefix plus the id, so id "42" is stored under "groupId_42". Each group keeps
     * its own entry.
     */
    fun setGroupInfo( context: Context,id:String, value:String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(GROUP_ID+"_"+id,value).apply()
    }
    fun getGroupInfo( context: Context,id: String): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(GROUP_ID+"_"+id,"")!!
    }

    //暂存成员信息
    private const val MEMBER="member"
    /**
     * The "member" prefix keeps these entries apart from group entries that share the same id.
     */
    fun setMemberInfo( context: Context,id:String, value:String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(MEMBER+"_"+id,value).apply()
    }
    fun getMemberInfo( context: Context,id: String): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(MEMBER+"_"+id,"")!!
    }




    //是否展示查看更多
    private const val SHOWMORE="showMore"
    fun setShowMoreTag( context: Context,id:String, value:Boolean){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putBoolean(SHOWMORE+"_"+id,value).apply()
    }
    /**
     * Returns false for any id that was never set.
     */
    fun getShowMoreTag( context: Context,id: String): Boolean{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getBoolean(SHOWMORE+"_"+id,false)
    }

    private const val DRAFT="draft"
    /**
     * Only one draft exists: each save overwrites the last one.
     */
    fun saveDraft( context: Context, content: String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(DRAFT,content).apply()
    }
    fun getDraft( context: Context): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(DRAFT,"")!!
    }

    /**
     * The stored key is the literal text of this constant, so changing it would orphan values
     * already saved.
     */
    private const val  DOMAIN="domin"
    fun saveDomain( context: Context, domin: String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(DOMAIN,domin).apply()
    }

    fun getDomain( context: Context): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(DOMAIN,"")!!
    }

    private const val  SALEH5="saleH5"
    fun saveSaleH5Count( context: Context, count: String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(SALEH5,count).apply()
    }

    /**
     * The count is kept as a string, and its default "0" lets callers parse it without a
     * missing-value check.
     */
    fun getSaleH5Count( context: Context): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(SALEH5,"0")!!
    }

    private const val  SIGNDES="signDesCount"
    fun saveSignDesShowCount( context: Context, count: String){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putString(SIGNDES,count).apply()
    }

    fun getSignDesShowCount( context: Context): String{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getString(SIGNDES,"0")!!
    }

    private const val  HOMEDIALOG="homeDialogAppeared"
    /**
     * Stores a plain flag that getHomeDialogAppeared reads back, defaulting to false.
     */
    fun setHomeDialogAppeared( context: Context, appeared: Boolean){
        context.getSharedPreferences(context.packageName,Context
            .MODE_PRIVATE).edit().putBoolean(HOMEDIALOG,appeared).apply()
    }

    fun getHomeDialogAppeared( context: Context): Boolean{
       return context.getSharedPreferences(context.packageName,Context
           .MODE_PRIVATE).getBoolean(HOMEDIALOG,false)
    }

    private const val PHONE_PWD="phoneAndPwd"
    /**
     * Returns exactly the string passed to savePhoneAndPwd, or "" if nothing was saved.
     */
    fun getPhoneAndPwd( context: Context): String{
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(PHONE_PWD,"")!!
    }

    fun savePhoneAndPwd( context: Context,json: String){
         context.getSharedPreferences(context.packageName,Context
             .MODE_PRIVATE).edit().putString(PHONE_PWD,json).apply()
    }

}
