/*
 * Feeds a ViewPager one page per layout id in layouts, inflating each page only when the pager
 * asks for it.
 */
package com.example.blazeperfectscanner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class WelcomeAdapter(private val layouts: IntArray, private val context: Context) : PagerAdapter() {

    /**
     * Inflates without attaching, adds the view itself, and returns the view as the page key that
     * isViewFromObject matches by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(layouts[position], container, false)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return layouts.size
    }
}
