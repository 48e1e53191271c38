/*
 * Collects a rental listing form, checks it, uploads the chosen pictures and then posts all fields
 * as one JSON body. onCreate sets up the tag and gallery grids, the house-type picker and the
 * buttons. Two other screens send their results back over EventBus as CommunityEvent and
 * RentalDescribeEvent, which are kept only when their code equals this activity's hashCode.
 * Tapping post runs upLoadImage, which validates in a fixed order, uploads the gallery items,
 * writes the joined picture URLs into params and only then calls post to add the remaining fields
 * and send the request.
 */
package com.dorreria.estate.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.base.library.AppManager
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.expansion.setMatchingText
import com.base.library.showError
import com.base.library.showToast
import com.base.library.isMobile
import com.base.library.bean.BaseBean
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.imagepicker.showImagePicker
import com.jjl.app.adapter.GalleryAddAdapter
import com.jjl.app.factory.PickerFactory
import com.jjl.app.oss.OSSHelper2
import com.jjl.app.oss.OssImage
import com.jjl.app.oss.UpLoadListener
import com.dorreria.estate.R
import com.dorreria.estate.adapter.CommissionTagRentAdapter
import com.dorreria.estate.config.HttpConfig
import com.dorreria.estate.dialog.EstateSuccessDialog
import com.dorreria.estate.event.CommunityEvent
import com.dorreria.estate.event.RentalDescribeEvent
import com.dorreria.estate.utils.SoftKeyInputHidWidget
import kotlinx.android.synthetic.main.ui_estate_rental_edit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @Description : 出租房源添加
 */
class RentalEditUI : EstateFullActionBarOrangeUI() {

    /**
     * Image picker request code, fixed when the activity is constructed from the current size of
     * the activity stack; with two activities open it is 2, and onActivityResult matches against
     * that same value.
     */
    private val imageCode = AppManager.activitys.size
    private lateinit var ossHelper: OSSHelper2
    /**
     * Assigned in upLoadImage; post reads it and is only called from the upload callback, so it is
     * always initialised by then.
     */
    private lateinit var params: JsonObject

    private lateinit var tagAdapter: CommissionTagRentAdapter
    private lateinit var galleryAdapter: GalleryAddAdapter

    /**
     * Built on the first tap and then reused, so later taps show the same picker instance.
     */
    private var houseTypePicker: OptionsPickerView<*>? = null

    /**
     * Latest accepted events, null until the other screen answers; each is passed back instead of
     * a fresh event when that screen is opened again.
     */
    private var communityEvent: CommunityEvent? = null
    private var describeEvent: RentalDescribeEvent? = null

    companion object {
        fun startUI(context: Context) {
            context.startActivity(Intent(context, RentalEditUI::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_estate_rental_edit)
        SoftKeyInputHidWidget.assistActivity(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.estate_home_classify8)

        val context = this
        ossHelper = OSSHelper2(context)

        tvHint.setMatchingText(tvHint.text.toString(), "*", R.color.c_ed4040)

        tagRecycler.layoutManager = GridLayoutManager(context, 4)
        val padding = DisplayUtil.dp2px(5f)
        tagRecycler.addItemDecoration(GridDecoration(context).setDivider(padding, padding))
        // Eight fixed equipment tags, laid out four per row by the grid above.
        tagAdapter = CommissionTagRentAdapter(context, mutableListOf("床", "宽带", "电视", "洗衣机", "空调", "冰箱", "暖气", "热水器"))
        tagRecycler.adapter = tagAdapter

        galleryRecycler.layoutManager = GridLayoutManager(context, 3)
        galleryRecycler.addItemDecoration(GridDecoration(context).setDivider(padding, padding))
        galleryAdapter = GalleryAddAdapter(context, 3, pickerClick = {
            showImagePicker(imageCode, galleryAdapter.getMax(), it)
        })
        galleryRecycler.adapter = galleryAdapter

        // Needed for the @Subscribe handlers below; onDestroy unregisters so the bus stops
        // delivering to a finished activity.
        EventBus.getDefault().register(this)

        btnHouseType.setOnClickListener { showHouseTypePicker() }
        btnPost.setOnClickListener { upLoadImage() }
        // A new event carries this activity's hashCode, which the handlers later compare against
        // to ignore events meant for other instances.
        btnCommunity.setOnClickListener { SearchCommunityUI.start(context, communityEvent ?: CommunityEvent(hashCode())) }
        btnHouseDetails.setOnClickListener { RentalEditUI2.start(context, describeEvent ?: RentalDescribeEvent(hashCode())) }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (imageCode == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            // Replaces the gallery contents with the paths returned under "selectItems".
            galleryAdapter.resetNotify(data.getStringArrayListExtra("selectItems"))
        }
    }

    @Subscribe
    fun onBuildingEvent(event: CommunityEvent) {
        if (event.code == hashCode()) {
            communityEvent = event
            tvCommunity.text = event.building?.title
        }
    }

    @Subscribe
    fun onDescribeEvent(event: RentalDescribeEvent) {
        if (event.code == hashCode()) {
            describeEvent = event
            // An empty or null detail map clears the label, so the field reads as not filled.
            tvHouseDetails.text = if (event.map.isNullOrEmpty()) "" else "已添加"
        }
    }

    private fun showHouseTypePicker() {
        if (houseTypePicker == null) {
            houseTypePicker = PickerFactory.getHouseTypePicker(this, object : PickerFactory.DataSelect<String> {
                override fun choose(data1: String, data2: String?, data3: String?) {
                    // Choosing "2", "1", "1" shows 2室1厅1卫; this text is later sent unchanged as
                    // roomType.
                    tvHouseType.text = "${data1}室${data2}厅${data3}卫"
                }
            })
        }
        houseTypePicker!!.show()
    }

    private fun upLoadImage() {
        // A fresh object on every tap, so fields from an earlier failed attempt do not carry over.
        params = HttpConfig.createJsonParams()
        if (communityEvent?.building == null) {
            showToast("请选择小区")
            return
        } else if (tvHouseType.isEmpty()) {
            showToast("请选择户型")
            return
        } else if (etFloor.isEmpty() || etFloorTotal.isEmpty()) {
            showToast("请完善房源信息")
            return
        } else if (etAcreage.isEmpty()) {
            showToast("请完善房源信息")
            return
        } else if (etRentPrice.isEmpty()) {
            showToast("请完善房源信息")
            return
        } else if (etFloor.text.toString().toInt() > etFloorTotal.text.toString().toInt()) {
            showToast("所在层不能大于总楼层")
            return
        } else if (etDescribe.isEmpty()) {
            showToast("请输入房源描述信息")
            return
        } else if (etName.isEmpty() || etPhone.isEmpty()) {
            showToast("请输入您的联系方式")
            return
        } else if (describeEvent?.map.isNullOrEmpty()) {
            showToast("请添加房屋详情信息")
            return
        }

        // Pictures and phone format are checked last, so an empty gallery is reported only after
        // every form field passes.
        if (galleryAdapter.datas.isNullOrEmpty()) {
            showToast("请选择图片")
            return
        } else if (!etPhone.text.isMobile()) {
            showToast("请输入正确的手机号")
            return
        }

        val list = ArrayList<OssImage>()
        galleryAdapter.datas?.forEach {
            list.add(OssImage("pictures", it))
        }

        val dialog = showLoadingDialog(true, false)
        // Cancelling the loading dialog also cancels the running upload.
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(list, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")
            }

            // On failure the dialog is closed and post is never reached, so nothing is sent to the
            // server.
            override fun callback(success: Boolean, urlList: List<OssImage>?, message: String) {
                if (!success) {
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // Each uploaded item's string form is prefixed with a comma, then the first
                // character is cut off: items a and b give ",a,b" and then "a,b"; no items give an
                // empty string.
                var pictures = ""
                urlList?.forEach {
                    pictures = "$pictures,$it"
                }
                params.addProperty("pictures", if (pictures.isEmpty()) "" else pictures.substring(1))
                post()
            }
        })
    }

    private fun post() {
        communityEvent?.building?.apply {
            // Missing id or name is sent as an empty string rather than left out.
            params.addProperty("buildingId", this.id ?: "")
            params.addProperty("buildingName", this.name ?: "")
        }
        // Detail entries go in before the fixed fields, so any detail key equal to a fixed field
        // name is overwritten by the later addProperty.
        describeEvent?.map?.forEach { params.addProperty(it.key, it.value?.value) }

        params.addProperty("roomType", tvHouseType.text.toString())
        params.addProperty("curFloorNum", etFloor.text.toString())
        params.addProperty("totalFloorNum", etFloorTotal.text.toString())
        params.addProperty("houseArea", etAcreage.text.toString())
        params.addProperty("rentAmount", etRentPrice.text.toString())
        params.addProperty("equipment", tagAdapter.tags)
        params.addProperty("info", etDescribe.text.toString())
        params.addProperty("memberName", etName.text.toString())
        params.addProperty("memberTel", etPhone.text.toString())

        dialogJsonHttp(true, HttpConfig.postRentalHouse(params), params, { success, result ->
            val base = JsonUtil.getBean(result, BaseBean::class.java)
            // The request counts as done only when the call succeeded, the body parsed as BaseBean
            // and httpCheck passes; closing the success dialog finishes this screen.
            if (success && base != null && base.httpCheck()) {
                EstateSuccessDialog(this@RentalEditUI) {
                    finish()
                }.show()
            } else {
                // Any other case is reported through showError, with base possibly null when
                // parsing failed.
                showError(result, base)
            }
        })
    }

}
