/*
 * Pages a ViewPager2 through additional-info pictures, with one AddInfoPictureFragment per picture
 * built from its value. setPictures swaps in a new list and refreshes the pager. Page ids come
 * from each picture's hash code, and containsItem checks ids against that same value.
 */
package com.dravelin.agoa.ui.adapters.pictures

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dravelin.agoa.data.model.TaskAdditionalInfoPicture
import com.dravelin.agoa.ui.fragments.misc.AddInfoPictureFragment

class AddInfoPicturesAdapter(fragment: Fragment, pictures: List<TaskAdditionalInfoPicture>) : FragmentStateAdapter(fragment) {

    private var pictures: List<TaskAdditionalInfoPicture> = pictures

    fun setPictures(data: List<TaskAdditionalInfoPicture>) {
        // Copies the data, so later changes to the caller's list do not reach the pager.
        this.pictures = mutableListOf<TaskAdditionalInfoPicture>().apply {
            addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = pictures.size

    override fun getItemId(position: Int): Long {
        // Must compute the id the same way containsItem does, or the pager would not recognise its
        // own pages after a refresh.
        return pictures[position].hashCode().toLong()
    }

    // The pager keeps or restores a page's fragment only for the ids that this says are still listed.
    override fun containsItem(itemId: Long) = pictures.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        // A null value is passed on as an empty string.
        return AddInfoPictureFragment.getInstance(pictures[position].value ?: "")
    }

}
