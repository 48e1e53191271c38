/*
 * Shows the server's cities in a list and makes the tapped one the current city. onCreate sets up
 * the title bar and shows the current city name, or 未选择. It makes the error text a retry button,
 * attaches the adapter and calls loadCities. loadCities hides the error text and posts the city
 * request. On a valid answer it caches the raw JSON under citiesJson and refills the adapter;
 * otherwise it shows the error text again. Tapping a row passes the city to
 * JiaJiaLeApplication.cityChange and closes the screen.
 */
package com.jjl.app.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showError
import com.base.library.ui.FullUI
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.google.gson.JsonObject
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.City
import com.jjl.app.bean.CityBean
import com.jjl.app.config.BaseHttpConfig
import com.dorreria.mall.R

/**
 * 选择城市: the cities from the server; tapping one makes it the current city and closes.
 */
class CityChooseUI : FullUI() {
    /**
     * lateinit, because the loadCities callback uses it; it must be assigned before the first
     * loadCities call in onCreate.
     */
    private lateinit var adapter: CityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shell_ui_city_choose)
        setDayStatus()
        initStatusBarHeight(findViewById<FrameLayout>(R.id.shellTitleLayout))
        findViewById<TextView>(R.id.shellTvTitle).text = "选择城市"
        findViewById<View>(R.id.shellBtnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.shellTvCurrent).text = "当前城市：${JiaJiaLeApplication.city?.areaName ?: "未选择"}"
        findViewById<View>(R.id.shellTvError).setOnClickListener { loadCities() }

        val recycler = findViewById<RecyclerView>(R.id.shellRvCity)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = CityAdapter()
        recycler.adapter = adapter
        loadCities()
    }

    private fun loadCities() {
        // Hidden before each try, so a retry that then succeeds leaves no stale error showing.
        findViewById<View>(R.id.shellTvError).visibility = View.GONE
        // The url is signed over {}, and the body posted here is the same empty object, so the
        // sign matches the body.
        jsonHttp(BaseHttpConfig().cities, JsonObject()) { noError, str ->
            val bean = JsonUtil.getBean(str, CityBean::class.java)
            // The answer counts only when the transport succeeded, the JSON parsed, httpCheck
            // passed and data is present; an empty list still passes.
            if (noError && bean != null && bean.httpCheck() && bean.data != null) {
                // Same cache as the home screen's city list.
                PreferenceUtils.setPrefString(this, "citiesJson", str)
                adapter.resetNotify(bean.data)
            } else {
                findViewById<View>(R.id.shellTvError).visibility = View.VISIBLE
                showError(str, bean)
            }
        }
    }

    inner class CityAdapter : BaseRecyclerAdapter<City>(this@CityChooseUI) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.shell_item_city, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: City) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.shellTvCity).text = bean.areaName
            holder.itemView.setOnClickListener {
                JiaJiaLeApplication.cityChange(this@CityChooseUI, bean)
                finish()
            }
        }
    }
}
