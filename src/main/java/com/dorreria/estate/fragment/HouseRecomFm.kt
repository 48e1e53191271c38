/*
 * Loads and lists the recommended houses of one module. setType stores the type in the arguments
 * before the fragment is shown, initViews wires the recycler and adapter and then requests the
 * list with that type as the `type` param. A good reply fills the adapter and shows tvMessage only
 * when the list is null or empty; anything else goes to showError.
 */
package com.dorreria.estate.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.base.library.fragment.BaseFm
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.dorreria.estate.R
import com.dorreria.estate.adapter.HouseListAdapter
import com.dorreria.estate.bean.HouseBean
import com.dorreria.estate.config.HttpConfig
import kotlinx.android.synthetic.main.estate_fm_house_recom.*

/**
 * The recommended houses of one type (NewHouse, SaleHouse, RentHouse; no type: all of them).
 */
class HouseRecomFm : BaseFm() {

    private lateinit var adapter: HouseListAdapter

    // Call before the fragment is added, since it replaces the whole arguments bundle; without it
    // the request goes out with an empty type.
    fun setType(type: String): HouseRecomFm {
        // Kept in the arguments so a recreated fragment still knows its type.
        arguments = Bundle().apply { putString("type", type) }
        return this
    }

    override fun getLayout(): Int = R.layout.estate_fm_house_recom

    override fun initViews() {
        houseRecycler.layoutManager = LinearLayoutManager(context)
        adapter = HouseListAdapter(context)
        houseRecycler.adapter = adapter
        loadHouses()
    }

    private fun loadHouses() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("type", arguments?.getString("type") ?: "")
        // The adapter must be set before this call because the callback writes to it; the view
        // check drops a reply that arrives after the fragment's views are gone.
        context.jsonHttp(HttpConfig.recommendHouses(params), params, { succeed, result ->
            if (view == null) return@jsonHttp
            val bean = JsonUtil.getBean(result, HouseBean::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                adapter.resetNotify(bean.data)
                tvMessage.visibility = if (bean.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            } else {
                showError(context, result, bean)
            }
        }, tag = this)
    }
}
