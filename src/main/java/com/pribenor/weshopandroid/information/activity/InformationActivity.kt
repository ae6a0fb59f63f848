/*
 * A host activity that restores a saved draft and then picks one root fragment from the launching
 * intent. An extra fromSource equal to "edit" opens the editor. Otherwise info_id selects a detail
 * screen, and when that extra is absent the user's own news list opens. Each branch loads its
 * fragment only if one of that class is not already present, so a recreated activity does not
 * stack a second root. The fragments can share draftData, and clearDraftData resets it.
 */
package com.pribenor.weshopandroid.information.activity

import android.os.Bundle

import com.google.gson.Gson
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.fragment.AnnouncementDetailFragment
import com.pribenor.weshopandroid.information.fragment.EditNewsFragment
import com.pribenor.weshopandroid.information.fragment.MyNewsFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.util.PrefUtil

class InformationActivity : BaseSupportActivity() {
    /**
     * Starts empty and is replaced only when a saved draft string exists.
     */
    var draftData = DraftData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_activity)
        SoftKeyBoardUtil.assistActivity(this)
        SysStatusBarUtil.setDarkBar(this)
        val draft = PrefUtil.getDraft(this)
        // When no draft is stored, JSON parsing is skipped and the default DraftData is kept.
        if (draft.isNotEmpty()) {
            draftData = Gson().fromJson(draft, DraftData::class.java)
        }

        if (intent.getStringExtra("fromSource") == "edit") {
            if (findFragment(EditNewsFragment::class.java) == null) {
                loadRootFragment(R.id.fl_container, EditNewsFragment())
            }
        } else {
            // -1 means no id was passed; for example, info_id 42 opens
            // AnnouncementDetailFragment.newInstance(42).
            var annoId = intent.getIntExtra("info_id", -1)
            if (annoId == -1) {
                if (findFragment(MyNewsFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, MyNewsFragment())
                }
            } else {
                if (findFragment(AnnouncementDetailFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, AnnouncementDetailFragment.newInstance(annoId))
                }
            }
        }
    }

    /**
     * 清空草稿草稿
     */
    fun clearDraftData() {
        // Resets only the in-memory fields; this method writes nothing back through PrefUtil.
        draftData.title = ""
        draftData.labelName = ""
        draftData.content = ""
        draftData.covers = ""
        draftData.labelType = -1
        draftData.productType = -1
        draftData.time = 0
    }
}
