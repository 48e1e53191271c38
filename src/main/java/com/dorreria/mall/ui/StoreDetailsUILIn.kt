package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.jjl.app.ui.JiaJiaLeFullUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.dorreria.mall.R
import com.dorreria.mall.fragment.MallStoreClassFmXiu
import com.dorreria.mall.fragment.MallStoreGoodsFm
import com.dorreria.mall.fragment.MallStoreHomeFmXiuXiu
import kotlinx.android.synthetic.main.mall_ui_store.*

/**
 * The store screen of one store (ID): its home, goods and categories behind a bottom tab bar,
 * and 客服 to chat with the seller.
 */
class StoreDetailsUILIn : JiaJiaLeFullUI(), MallStoreHomeFmXiuXiu.CallBack, MallStoreGoodsFm.CallBack,
        MallStoreClassFmXiu.CallBack {
    companion object {
        fun start(context: Context, storeId: String?) {
            val intent = Intent(context, StoreDetailsUILIn::class.java)
            intent.putExtra("ID", storeId)
            context.startActivity(intent)
        }
    }

    private val fms = mutableListOf<BaseFm>()

    /** The store's IM account, handed over by the pages once the store is loaded. */
    private var imId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_store)
        setDayStatus()
        val id = intent.getStringExtra("ID") ?: ""
        fms.add(MallStoreHomeFmXiuXiu().apply { setStoreId(id) })
        fms.add(MallStoreGoodsFm().apply { setStoreId(id) })
        fms.add(MallStoreClassFmXiu().apply { setStoreId(id) })
        // All three pages stay attached, so each hears the follow events of the others.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        tabGroup.setOnChangeListener(object : HomeTabGroup.OnCheckedChangeListener {
            override fun tabSelectEnable(position: Int) = false

            override fun onSelect(index: Int, button: HomeTabButton) {
                viewPager.setCurrentItem(index, false)
                fms[index].onSelect(index, button)
            }

            override fun onUnSelect(index: Int, button: HomeTabButton) = fms[index].onUnSelect(index, button)

            override fun onReSelect(index: Int, button: HomeTabButton) = fms[index].onReSelect(index, button)
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = tabGroup.setHomeButtonCheck(position, true)
        })
        btnStoreChat.setOnClickListener {
            NimUIKit.startChatUI(this, SessionTypeEnum.P2P, imId, hashMapOf<String, Any>("menuType" to "Other"))
        }
    }

    override fun getData(imId: String) {
        this.imId = imId
    }

    /**
     * Switches to the store's goods tab.
     */
    fun toGoodsTabGroup() {
        tabGroup.setHomeButtonCheck(1, true)
    }
}
