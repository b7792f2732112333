/*
 * Feeds a pager with fragments and page titles registered through addFragment, kept in two
 * parallel lists indexed by page position.
 */
package com.ixdeto.thebeast.view.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyFragmentAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Fragments and titles share indexes; addFragment appends to both, keeping the lists the same
     * length.
     */
    private var mFragments: ArrayList<Fragment> = arrayListOf()
    private var mFragmentTitles: ArrayList<CharSequence> = arrayListOf()

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitles[position]
    }

    fun addFragment(fragment: Fragment, title: CharSequence) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }
}
