/*
 * Supplies the two pages of a ViewPager2, with scan history at position 0 and created history at
 * position 1.
 */
package com.example.blazeperfectscanner.databaseutils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.example.blazeperfectscanner.HistoryCreateFragment
import com.example.blazeperfectscanner.HistoryScanFragment

class ViewPagerFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Each call builds a new fragment, and any position other than 0 or 1 falls back to
        // HistoryScanFragment.
        return when (position) {
            0 -> HistoryScanFragment()
            1 -> HistoryCreateFragment()
            else -> HistoryScanFragment()
        }
    }
}
