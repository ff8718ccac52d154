/*
 * Binds a list of QrItemScanModel rows, one item_scan_result view per row, showing each model's
 * bold label and its value in two TextViews.
 */
package com.example.blazeperfectscanner.qrscanutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.R

/**
 * Shows each row as its bold label followed by its value.
 */
class ScanAdapter(
    private val context: Context,
    private val items: ArrayList<QrItemScanModel>
) :
    RecyclerView.Adapter<ScanAdapter.MyViewHolder>() {
    /**
     * Holds only the row view; both TextViews are looked up again at each bind.
     */
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan_result, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = items[position]
        // A null label or value shows as empty text.
        holder.view.findViewById<TextView>(R.id.tv_scan_item_bold).text = model.scannedTitleBold
        holder.view.findViewById<TextView>(R.id.tv_scan_item_text).text = model.scannedTitleText
    }
}
