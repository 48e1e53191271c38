/*
 * Lets the user pick one option for each house-detail key the server lists, and sends the picks
 * back to the screen that opened it. start flattens the earlier picks into a key -> value map in
 * the intent. loadKeyValues matches each stored value to that key's option to seed `chosen` before
 * the rows appear. Each row opens an EstateSingleDialog whose pick updates `chosen`, and Save
 * posts `chosen` in an event carrying the caller's code, then finishes.
 */
package com.dorreria.estate.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.dorreria.estate.R
import com.dorreria.estate.bean.FilterBean
import com.dorreria.estate.config.HttpConfig
import com.dorreria.estate.dialog.EstateSingleDialog
import com.dorreria.estate.event.RentalDescribeEvent
import kotlinx.android.synthetic.main.estate_ui_rental_edit2.*
import org.greenrobot.eventbus.EventBus

/**
 * 房屋详情: one choice per key of GetKeyValues; saving posts a [RentalDescribeEvent] with the
 * chosen options by params key.
 */
class RentalEditUI2 : EstateFullActionBarOrangeUI() {

    companion object {
        fun start(context: Context, event: RentalDescribeEvent) {
            // The earlier choices travel as params key -> value and are checked again once loaded.
            val values = HashMap<String, String?>()
            event.map?.forEach { values[it.key] = it.value?.value }
            context.startActivity(Intent(context, RentalEditUI2::class.java)
                    .putExtra("code", event.code)
                    .putExtra("values", values))
        }
    }

    /**
     * Params key -> picked option, in insertion order; a key without a pick has no entry. The
     * event on Save receives this same map object, not a copy.
     */
    private val chosen = LinkedHashMap<String, FilterBean.Option?>()
    private lateinit var adapter: DetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.estate_ui_rental_edit2)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "房屋详情")

        detailRecycler.layoutManager = LinearLayoutManager(this)
        adapter = DetailAdapter()
        detailRecycler.adapter = adapter
        btnSave.setOnClickListener {
            // The code falls back to 0 when the intent lacks it, so the receiver can only match on
            // what start passed.
            EventBus.getDefault().post(RentalDescribeEvent(intent.getIntExtra("code", 0)).apply { map = chosen })
            finish()
        }
        loadKeyValues()
    }

    private fun loadKeyValues() {
        // GetKeyValues goes out unsigned with an empty JsonObject, unlike the signed endpoints
        // that get their params from createJsonParams.
        dialogJsonHttp(true, HttpConfig.GetKeyValues, JsonObject(), { succeed, result ->
            val bean = JsonUtil.getBean(result, FilterBean::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                // Items without a paramsKey are dropped here, which is what keeps the `!!` on
                // paramsKey below and in the adapter from throwing.
                val items = bean.data?.filter { it.paramsKey != null } ?: emptyList()
                @Suppress("UNCHECKED_CAST")
                val values = intent.getSerializableExtra("values") as? HashMap<String, String?>
                for (item in items) {
                    // A stored value "2" under a key picks that key's option whose value is "2"; a
                    // value that matches no option leaves the key out of chosen.
                    val option = item.items?.firstOrNull { it.value == values?.get(item.paramsKey!!) }
                    if (option != null) chosen[item.paramsKey!!] = option
                }
                // The rows are set only after chosen is seeded, so their first bind already shows
                // the earlier picks.
                adapter.resetNotify(items)
            } else {
                showError(this, result, bean)
            }
        })
    }

    private inner class DetailAdapter : BaseRecyclerAdapter<FilterBean.Filter>(this@RentalEditUI2) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
                RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.estate_item_key_value,
                        parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: FilterBean.Filter) {
            val key = bean.paramsKey!!
            holder.setText(R.id.tvName, bean.name)
            holder.setText(R.id.tvValue, chosen[key]?.text)
            holder.itemView.setOnClickListener {
                // A new dialog per tap, opened with the key's current pick checked;
                // notifyDataSetChanged redraws every row so the new pick's text shows.
                val dialog = EstateSingleDialog(this@RentalEditUI2) {
                    chosen[key] = it
                    notifyDataSetChanged()
                }
                dialog.setData(bean.name ?: "", bean, chosen[key])
                dialog.show()
            }
        }
    }
}
