package com.example.blazeperfectscanner.qrscanutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.R

/**
 * Shows a single value as the only row: plain text here, and a phone number, product or link in
 * the subclasses.
 */
open class ScanTextAdapter(
    private val context: Context,
    private val value: String?
) :
    RecyclerView.Adapter<ScanTextAdapter.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * The value is fixed at construction, so a new value needs a new adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan_single, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Always one row, even when the value is null; the row then shows empty text.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_scan_item_single).text = value
    }
}
