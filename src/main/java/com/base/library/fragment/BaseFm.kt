package com.base.library.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.http.HttpManager
import com.base.library.ui.BaseUI
import com.base.library.view.HomeTabButton
import com.google.gson.JsonObject

/**
 * Base of every page: the page inflates getLayout() once and sets itself up in initViews();
 * a page taken off screen and shown again keeps its views. Requests sent through it are tagged
 * with the page by default and dropped when it is destroyed.
 */
abstract class BaseFm : Fragment() {
    private var rootView: View? = null
    private var viewsInitialized = false
    private var host: FragmentActivity? = null

    abstract fun getLayout(): Int

    abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = rootView ?: inflater.inflate(getLayout(), container, false).also { rootView = it }
        (root.parent as? ViewGroup)?.removeView(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewsInitialized) {
            viewsInitialized = true
            initViews()
        }
    }

    override fun onDestroy() {
        HttpManager.cancelHttpWithTag(this)
        super.onDestroy()
    }

    /**
     * The host screen. Never null: after the page is detached it is the last host.
     */
    override fun getContext(): FragmentActivity {
        val attached = super.getContext() as FragmentActivity?
        if (attached != null) host = attached
        return host ?: throw IllegalStateException("Fragment $this is not attached to a screen")
    }

    /**
     * The page's view once it has been created; kept while the page is off screen, so its event
     * handlers and late answers still reach it.
     */
    override fun getView(): View? = super.getView() ?: rootView

    /**
     * The page's view; only once it has been created.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun <T : View> getView(id: Int): T =
        requireView().findViewById<T>(id) ?: throw IllegalArgumentException("No view ${resources.getResourceName(id)} in $this")

    /**
     * The page was chosen in its tab bar or pager ([button] is the tab, when there is one).
     */
    open fun onSelect(index: Int, button: HomeTabButton? = null) {
    }

    open fun onUnSelect(index: Int, button: HomeTabButton? = null) {
    }

    /**
     * The page's tab was tapped again while shown.
     */
    open fun onReSelect(index: Int, button: HomeTabButton? = null) {
    }

    fun setDayStatus() {
        (activity as? BaseUI)?.setDayStatus()
    }

    fun initStatusBarHeight(view: View) {
        (activity as? BaseUI)?.initStatusBarHeight(view)
    }

    fun Context?.openUI(cls: Class<*>) {
        this?.startActivity(Intent(this, cls))
    }

    fun Context?.jsonHttp(url: String, params: JsonObject, callback: (Boolean, String) -> Unit) {
        BaseUI.jsonHttp(this, url, params, callback, this@BaseFm)
    }

    /**
     * [retry]: how many more times a request that cannot reach the server is tried.
     */
    fun Context?.jsonHttp(url: String, params: JsonObject, callback: (Boolean, String) -> Unit,
                          retry: Int = 0, tag: Any? = this@BaseFm) {
        HttpManager.request(tag, url, params, retry, callback)
    }

    fun Context?.dialogJsonHttp(cancelable: Boolean, url: String, params: JsonObject, callback: (Boolean, String) -> Unit) {
        BaseUI.dialogJsonHttp(this, cancelable, url, params, callback, false, this@BaseFm)
    }
}
