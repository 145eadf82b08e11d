/*
 * Pages a ViewPager2 through picture strings, one PictureFragment each; setPictures replaces the
 * list and refreshes all pages.
 */
package com.dravelin.agoa.ui.adapters.pictures

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dravelin.agoa.ui.fragments.misc.PictureFragment

class PicturesAdapter(fragment: Fragment, pictures: List<String>) : FragmentStateAdapter(fragment) {

    private var pictures: List<String> = pictures

    fun setPictures(data: List<String>) {
        // Keeps the caller's list itself rather than a copy.
        this.pictures = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = pictures.size

    override fun createFragment(position: Int): Fragment {
        return PictureFragment.getInstance(pictures[position])
    }

}
