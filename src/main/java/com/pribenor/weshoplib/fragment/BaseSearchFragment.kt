package com.pribenor.weshoplib.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.pribenor.weshoplib.R

/**
 * A search page: the keyword field with its clear button, the result list and the view shown when
 * nothing was found. Subclasses set the list's adapter and run the search.
 */
abstract class BaseSearchFragment : BaseSupportFragment() {
    lateinit var rv: RecyclerView
    lateinit var editSearch: EditText
    lateinit var tvDelete: View
    lateinit var emptyUI: View

    override fun getLayoutId() = R.layout.fragment_base_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv = view.findViewById(R.id.rv_search)
        editSearch = view.findViewById(R.id.edit_search)
        tvDelete = view.findViewById(R.id.tv_delete)
        emptyUI = view.findViewById(R.id.empty_ui)
        rv.layoutManager = LinearLayoutManager(context)
    }
}
