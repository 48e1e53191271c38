package com.base.library.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup

/**
 * Pages of fragments. [ready] runs once, after the pager has first added its fragments, with
 * the pager's current page.
 */
class SupportFragmentAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val ready: ((Int) -> Unit)? = null
) : FragmentPagerAdapter(fm) {
    private var isReady = false

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        if (!isReady && ready != null && fragments.isNotEmpty()) {
            isReady = true
            // Posted so it runs after the layout pass that added the pages.
            container.post { ready.invoke((container as? ViewPager)?.currentItem ?: 0) }
        }
    }
}
