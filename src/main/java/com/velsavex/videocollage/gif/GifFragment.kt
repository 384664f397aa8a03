/*
 * Lists the files in the app's gifs/ asset folder and shows them in a five-column grid through
 * GifAdapter. When an item is clicked, the fragment reads its file name from the view's tag and
 * hands the asset path to the listener set by the host. If no listener is set, clicks are dropped.
 */
package com.velsavex.videocollage.gif

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velsavex.videocollage.R
import com.velsavex.videocollage.gif.adapter.GifAdapter
import app.log.AppLog

class GifFragment : Fragment() {

    private var listener: OnGifClickListener? = null


    fun getOnGifClickListener(): OnGifClickListener? {
        return listener
    }

    fun setOnGifClickListener(listener: OnGifClickListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.frag_editor_gif, container, false)

        // assets.list returns names relative to the folder, so the click handler adds the "gifs/"
        // prefix back.
        val gifs = requireActivity().assets.list("gifs/")
        AppLog.debugWithTag("FragEditorGif", "gifs:" + gifs?.size)

        val recyclerView = view.findViewById<RecyclerView>(R.id.gif_rv)
        val adapter = GifAdapter(requireActivity(), itemClickListener, gifs!!)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(activity, 5)

        return view
    }

    /**
     * This property is initialized when the fragment is constructed, so it is set before
     * onCreateView passes it to the adapter.
     */
    private val itemClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Each item view's tag must hold its file name as a String; a tag of "a.gif" is
            // reported as "gifs/a.gif".
            val cloud = view.tag as String
            getOnGifClickListener()?.onGifClick("gifs/" + cloud)
        }
    }


    /**
     * Implemented by the host to receive the asset path of the clicked GIF.
     */
    interface OnGifClickListener {
        fun onGifClick(gifPath: String)
    }
}
