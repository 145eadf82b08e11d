/*
 * Shows local image files in a RecyclerView, one row per file loaded through
 * TrmUtils.displayImage. setFiles clears the backing list, copies the new files into it and
 * redraws everything. A tap reports the row's position, not the file, to the callback.
 */
package com.dravelin.agoa.ui.adapters.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmUtils
import java.io.File

class FilesAdapter(private val mImageClickCallback : (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList : MutableList<File> = mutableListOf()

    fun setFiles(files: List<File>) {
        mList.clear()
        mList.addAll(files)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_image, parent, false)
        return ImageView(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Only ImageView holders are ever created, so the check always holds. The click reports the
     * position captured at bind time, which indexes the list last passed to setFiles.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageView) {
            holder.bind(mList[position])
            holder.itemView.setOnClickListener { mImageClickCallback.invoke(position) }
        }
    }

    inner class ImageView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        // bind data to ui
        fun bind(file: File) {
            TrmUtils.displayImage(itemView.context, file, image)
        }
    }

}
