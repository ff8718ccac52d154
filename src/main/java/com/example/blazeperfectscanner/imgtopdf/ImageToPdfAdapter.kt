package com.example.blazeperfectscanner.imgtopdf

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.R
import com.nguyenhoanglam.imagepicker.model.Image

/**
 * Shows the picked images as thumbnails; the list is held by reference, so the caller notifies
 * after changing it.
 */
class ImageToPdfAdapter(
    private val context: Context,
    private val images: ArrayList<Image>
) :
    RecyclerView.Adapter<ImageToPdfAdapter.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv_image_to_pdf)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_image_to_pdf, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.imageView.setImageBitmap(decodeThumbnail(images[position].path))
    }

    /**
     * Decodes the file scaled down to about the thumbnail size, so large photos do not take full
     * size bitmaps; null (an empty view) when the file cannot be decoded.
     */
    private fun decodeThumbnail(path: String) = BitmapFactory.Options().run {
        // The first pass reads only the size; when the file cannot be decoded outWidth and
        // outHeight are -1, so the loop is skipped.
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, this)
        inSampleSize = 1
        // Doubles while both sides stay at least THUMB_SIZE after the next halving: a 4000x3000
        // photo stops at 8 and decodes to 500x375, while an image under 600 px on either side
        // keeps 1.
        while (outWidth / (inSampleSize * 2) >= THUMB_SIZE && outHeight / (inSampleSize * 2) >= THUMB_SIZE) {
            inSampleSize *= 2
        }
        inJustDecodeBounds = false
        BitmapFactory.decodeFile(path, this)
    }

    companion object {
        private const val THUMB_SIZE = 300
    }
}
