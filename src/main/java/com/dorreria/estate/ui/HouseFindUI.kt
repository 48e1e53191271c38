/*
 * Collects a house-finding request and submits it. The user picks a type from a grid, then an
 * area, a price, and for some types a rental mode and a room layout, and finally a name and phone
 * number. Each picker writes its choice into the shared params object as well as onto its label,
 * so params builds up across the screen's lifetime and post sends whatever it holds. The grid
 * starts with all nine types, and loadModule then replaces them with only the types the server
 * enables. Picking a type toggles the optional rows and makes the next price tap fetch price
 * options again.
 */
package com.dorreria.estate.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.isMobile
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.expansion.setMatchingText
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.jjl.app.bean.City
import com.jjl.app.bean.CityBean
import com.jjl.app.config.BaseHttpConfig
import com.jjl.app.factory.PickerFactory
import com.dorreria.estate.R
import com.dorreria.estate.bean.EstateHomeModule
import com.dorreria.estate.bean.FilterBean
import com.dorreria.estate.config.HttpConfig
import com.dorreria.estate.dialog.EstateSingleDialog
import com.dorreria.estate.dialog.EstateSuccessDialog
import com.dorreria.estate.enum_.HouseType
import com.dorreria.estate.utils.SoftKeyInputHidWidget
import kotlinx.android.synthetic.main.ui_estate_house_find.*

class HouseFindUI : EstateFullActionBarOrangeUI() {

    companion object {
        fun startUI(context: Context) {
            context.startActivity(Intent(context, HouseFindUI::class.java))
        }
    }

    // Filled only by bindModule, in the order the server lists its modules.
    private val moduleTypes = mutableListOf<KeyValue>()
    // Starting grid list; the adapter needs at least one entry, because it selects tags[0] at
    // construction.
    private val findTypes = mutableListOf(
            KeyValue("买新房", "1", HouseType.New),
            KeyValue("买二手房", "2", HouseType.Second),
            KeyValue("租房", "3", HouseType.Rental),
            KeyValue("买商铺", "4", HouseType.ShopSell),
            KeyValue("租商铺", "5", HouseType.ShopRental),
            KeyValue("买写字楼", "6", HouseType.OfficeSell),
            KeyValue("租写字楼", "7", HouseType.OfficeRental),
            KeyValue("买工业产地", "8", HouseType.IndustrialSell),
            KeyValue("租工业产地", "9", HouseType.IndustrialRental))

    private lateinit var typeAdapter: LabelAdapter

    // Pickers are created on first successful load and reused afterwards, so their options are
    // fetched once per screen, except for prices.
    private var cityPicker: OptionsPickerView<City>? = null

    private var rentalTypePicker: EstateSingleDialog? = null

    private var pricePicker: EstateSingleDialog? = null

    private var houseTypePicker: BasePickerView? = null

    // True only after a price load succeeds for the currently selected type; the type click
    // handler resets it.
    private var isLoad = false

    // Shared request body. Gson's addProperty replaces an existing key, so choosing again
    // overwrites the earlier value instead of adding another.
    private val params = HttpConfig.createJsonParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_estate_house_find)
        SoftKeyInputHidWidget.assistActivity(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "帮您找房")
        // The form stays hidden until loadModule succeeds; if that call fails, it stays hidden.
        contentView.visibility = View.GONE

        tvHint.setMatchingText(tvHint.text.toString(), "*", R.color.c_ed4040)
        btnArea.setMultipleClick {
            if (cityPicker != null) cityPicker!!.show() else {
                loadCities()
            }
        }
        btnPrice.setMultipleClick {
            // After a successful load the price dialog is reused until another type is chosen.
            if (isLoad) pricePicker!!.show() else {
                loadPriceData()
            }
        }
        btnRentalType.setMultipleClick {
            if (rentalTypePicker != null) rentalTypePicker!!.show() else {
                loadFilterData()
            }
        }
        btnHouseType.setMultipleClick { showHouseTypePicker() }
        val gridSpace = DisplayUtil.dp2px(14f)
        typeRecycler.layoutManager = GridLayoutManager(this, 3)
        typeRecycler.addItemDecoration(GridDecoration(this).setDivider(gridSpace, gridSpace))
        // LabelAdapter's init calls this lambda with the first type before the assignment
        // completes, so the rows and prompt are set without a click. The lambda must not read
        // typeAdapter.
        typeAdapter = LabelAdapter(findTypes) {
            // Price options depend on the type, so a new type fetches them again.
            isLoad = false
            // Both optional rows are hidden first, then shown by type: New and Second show the
            // house-type row, Rental shows both rows, and every other type shows neither.
            btnRentalType.visibility = View.GONE
            btnHouseType.visibility = View.GONE
            when {
                // The five buying types get the "where do you want to buy" prompt, and all rental
                // types get the "where do you want to rent" prompt.
                it.extras == HouseType.New || it.extras == HouseType.Second
                        || it.extras == HouseType.ShopSell || it.extras == HouseType.OfficeSell
                        || it.extras == HouseType.IndustrialSell -> tvIntent.text = "您想在哪里买"
                else -> tvIntent.text = "您想在哪里租"
            }
            when {
                it.extras == HouseType.New || it.extras == HouseType.Second ->
                    btnHouseType.visibility = View.VISIBLE
                it.extras == HouseType.Rental -> {
                    btnRentalType.visibility = View.VISIBLE
                    btnHouseType.visibility = View.VISIBLE
                }
            }
        }
        typeRecycler.adapter = typeAdapter

        btnPost.setOnClickListener { post() }

        // Called once here; a second call would append to moduleTypes again and duplicate types.
        loadModule()
    }

    private fun loadModule() {
        jsonHttp("http://api.estate.example/api/Other/GetModule", JsonObject(), { succeed, result ->
            val bean = JsonUtil.getBean(result, EstateHomeModule::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                contentView.visibility = View.VISIBLE
                bindModule(bean.data!!)
            } else {
                showError(this, result, bean)
            }
        })
    }

    private fun bindModule(data: List<EstateHomeModule.EstateModule>) {
        // Modules with a null value are skipped through continue, and unknown values add nothing.
        // Business expands to four types and Industry to two, so the server list ["Business",
        // "NewHouse"] yields shop and office types first, then new houses.
        for (module in data) when (module.value ?: continue) {
            "NewHouse" -> moduleTypes.add(KeyValue("买新房", "1", HouseType.New))
            "SaleHouse" -> moduleTypes.add(KeyValue("买二手房", "2", HouseType.Second))
            "RentHouse" -> moduleTypes.add(KeyValue("租房", "3", HouseType.Rental))
            "Business" -> {
                moduleTypes.add(KeyValue("买商铺", "4", HouseType.ShopSell))
                moduleTypes.add(KeyValue("租商铺", "5", HouseType.ShopRental))
                moduleTypes.add(KeyValue("买写字楼", "6", HouseType.OfficeSell))
                moduleTypes.add(KeyValue("租写字楼", "7", HouseType.OfficeRental))
            }
            "Industry" -> {
                moduleTypes.add(KeyValue("买工业产地", "8", HouseType.IndustrialSell))
                moduleTypes.add(KeyValue("租工业产地", "9", HouseType.IndustrialRental))
            }
        }
        // The first type shown is selected, as with the adapter's first list.
        moduleTypes.firstOrNull()?.let { typeAdapter.selectLabel = it; typeAdapter.labelClick(it) }
        // Selection and the row update happen before the grid is redrawn with the server list.
        typeAdapter.resetNotify(moduleTypes)
    }

    /**
     * 获取城市
     */
    private fun loadCities() {
        dialogJsonHttp(true, BaseHttpConfig().getCities(), JsonObject(), { succeed, result ->
            val bean = JsonUtil.getBean(result, CityBean::class.java)
            if (succeed && bean != null && bean.httpCheck() && bean.data != null) {
                // The raw city response is stored under "citiesJson" only after it parses and
                // passes httpCheck.
                PreferenceUtils.setPrefString(this, "citiesJson", result)
                cityPicker = PickerFactory.getOnePicker(this, bean.data!!) {
                    params.addProperty("city", it.areaName)
                    tvArea.text = it.areaName
                }
                cityPicker!!.show()
            } else {
                showError(this, result, bean)
            }
        })
    }

    /**
     * 获取价格
     */
    private fun loadPriceData() {
        // Uses the current grid selection, so the options match whichever type was picked last.
        val type = typeAdapter.selectLabel.extras as HouseType
        val jsonParams = HttpConfig.createJsonParams()
        // This request sends type.status, while post sends the KeyValue value ("1" to "9"), so the
        // two requests identify the type differently.
        jsonParams.addProperty("type", type.status)
        dialogJsonHttp(true, HttpConfig.getHouseFilter(type, jsonParams), jsonParams, { succeed, result ->
            val bean = JsonUtil.getBean(result, FilterBean::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                // One dialog is kept for every type; setData below loads the new type's options
                // into it.
                if (pricePicker == null) {
                    pricePicker = EstateSingleDialog(this) {
                        tvPrice.text = it.text
                        params.addProperty("priceInfo", it.value)
                    }
                }
                bean.data?.let {
                    // Only the entry matching the type's kind is applied. For Rental, a
                    // "TotalPrice" item is ignored and a "RentPrice" item is set; for New, the
                    // reverse. Items with a null code are skipped.
                    for (item in it) when (item.code ?: continue) {
                        "TotalPrice" -> when (type) {
                            HouseType.New, HouseType.Second, HouseType.ShopSell,
                            HouseType.OfficeSell, HouseType.IndustrialSell ->
                                pricePicker!!.setData("价格预算", item, null)
                            else -> {
                            }
                        }
                        "RentPrice" -> when (type) {
                            HouseType.Rental, HouseType.ShopRental, HouseType.OfficeRental,
                            HouseType.IndustrialRental -> pricePicker!!.setData("价格预算", item, null)
                            else -> {
                            }
                        }
                    }
                }
                pricePicker!!.show()
                // Set only after a successful response, so a failed load is retried on the next
                // tap.
                isLoad = true
            } else {
                showError(this, result, bean)
            }
        })
    }

    private fun loadFilterData() {
        dialogJsonHttp(true, HttpConfig.GetKeyValues, JsonObject(), { succeed, result ->
            val bean = JsonUtil.getBean(result, FilterBean::class.java)
            if (succeed && bean != null && bean.httpCheck() && bean.data != null) {
                for (data in bean.data!!) {
                    // The first entry keyed "rentType" builds the dialog and ends the callback. If
                    // no entry matches, the user gets a toast and the picker stays null, so the
                    // next tap fetches again.
                    if ("rentType" == data.paramsKey) {
                        rentalTypePicker = EstateSingleDialog(this) {
                            tvRentalType.text = it.text
                            // Stored under the key "renfInfo", exactly as written.
                            params.addProperty("renfInfo", it.value)
                        }
                        rentalTypePicker!!.setData("出租方式", data, null)
                        rentalTypePicker!!.show()
                        return@dialogJsonHttp
                    }
                }
                showToast(this, "没有可选择项")
            } else {
                showError(this, result, bean)
            }
        })
    }

    private fun showHouseTypePicker() {
        if (houseTypePicker == null)
            houseTypePicker = PickerFactory.getHouseTypePicker(this, object : PickerFactory.DataSelect<String> {
                override fun choose(data1: String, data2: String?, data3: String?) {
                    // Choosing "3", "2", "1" shows "3室2厅1卫", and that same display text is what
                    // goes into roomInfo.
                    tvHouseType.text = "${data1}室${data2}厅${data3}卫"
                    params.addProperty("roomInfo", tvHouseType.text.toString())
                }
            })
        houseTypePicker!!.show()
    }

    // Single-selection grid of types. Selection is tracked by the KeyValue's extras (its
    // HouseType), not by position or instance.
    inner class LabelAdapter(tags: MutableList<KeyValue>, val labelClick: (KeyValue) -> Unit)
        : BaseRecyclerAdapter<KeyValue>(this@HouseFindUI, tags) {
        /**
         * Holds tags[0] even after the list is replaced, until bindModule or a click changes it.
         */
        var selectLabel: KeyValue = tags[0]

        init {
            labelClick.invoke(selectLabel)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
                RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_estate_tag_commission,
                        parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: KeyValue) {
            with(holder.itemView) {
                // Comparing extras keeps the highlight correct when the list is replaced by new
                // KeyValue objects of the same type.
                isSelected = selectLabel.extras == bean.extras
                holder.setText(R.id.tvName, bean.key)
                setOnClickListener {
                    // Tapping the selected item does nothing, so labelClick does not run and the
                    // cached price options stay valid.
                    if (isSelected) return@setOnClickListener
                    selectLabel = bean
                    labelClick.invoke(selectLabel)
                    // Redraws every item so the old item loses its highlight and the new one gains
                    // it.
                    notifyDataSetChanged()
                }
            }
        }
    }

    // Checks run in screen order and stop at the first gap, showing that field's hint as the
    // toast. The rental-mode and layout fields are required only while their rows are visible.
    private fun post() {
        if (tvArea.text.isEmpty()) {
            showToast(this, tvArea.hint)
            return
        }
        if (tvPrice.text.isEmpty()) {
            showToast(this, tvPrice.hint)
            return
        }
        if (btnRentalType.visibility == View.VISIBLE && tvRentalType.text.isEmpty()) {
            showToast(this, tvRentalType.hint)
            return
        }
        if (btnHouseType.visibility == View.VISIBLE && tvHouseType.text.isEmpty()) {
            showToast(this, tvHouseType.hint)
            return
        }
        if (etName.isEmpty() || etPhone.isEmpty()) {
            showToast(this, "请输入您的联系方式")
            return
        }
        if (!etPhone.text.isMobile()) {
            showToast(this, "请输入正确的手机号")
            return
        }
        // Request-specific values are written just before sending. Keys from earlier choices, such
        // as renfInfo set under another type, stay in params.
        params.addProperty("type", typeAdapter.selectLabel.value)
        params.addProperty("customerName", etName.text.toString())
        params.addProperty("customerTel", etPhone.text.toString())
        dialogJsonHttp(true, HttpConfig.postFindHouse(params), params, { succeed, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                // The screen closes only through the success dialog's callback; on failure it
                // stays open so the user can retry.
                EstateSuccessDialog(this) {
                    finish()
                }.show()
            } else {
                showError(this, result, bean)
            }
        })
    }
}
