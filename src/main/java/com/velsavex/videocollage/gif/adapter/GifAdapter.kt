package com.velsavex.videocollage.gif.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseApp
import app.imageloader.ImageLoader

/**
 * Grid cells of the GIFs in the assets' gifs folder, each showing its first frame. A click goes
 * to the listener with the cell's tag set to the GIF's file name.
 */
class GifAdapter(
    private val activity: Activity,
    private val listener: View.OnClickListener,
    private val gifs: Array<String>
) : RecyclerView.Adapter<GifAdapter.GifHolder>() {

    // Five cells per screen width, as the picker's grid has five columns.
    private val itemSize = BaseApp.getScreenWidth(activity) / 5

    class GifHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener(listener)
        return GifHolder(imageView)
    }

    override fun onBindViewHolder(holder: GifHolder, position: Int) {
        holder.imageView.tag = gifs[position]
        ImageLoader.loadAsset(activity, "gifs/" + gifs[position], holder.imageView, null, 1)
    }

    override fun getItemCount(): Int = gifs.size
}
