/*
 * Binds a list of ResultScan records to item_rcv_history rows, choosing each row's icon and
 * subtitle from the record's cat. After filling a row, onBindViewHolder hands the row view, record
 * and position to the BlazeRecyclerViewListener, so the caller sets up click handling at bind
 * time. The adapter holds the caller's own ArrayList, and updateList removes entries from that
 * list directly.
 */
package com.example.blazeperfectscanner.databaseutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.blazeperfectscanner.R
import com.example.blazeperfectscanner.qrcreateutils.QrConstants

class ResultModAdapter(
    private val context: Context,
    private val listResultScan: ArrayList<ResultScan>,
    private val listener: BlazeRecyclerViewListener
) :
    RecyclerView.Adapter<ResultModAdapter.MyViewHolder>() {
    private var newListSize: Int? =null
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rcv_history, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listResultScan.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = listResultScan[position]
        newListSize = listResultScan.size
        // Category 19 is a product barcode, 20 an ISBN; the rest index the QR tables
        if (model.cat == 19) {
            holder.view.findViewById<ImageView>(R.id.iv_link)
                .setImageResource(R.drawable.product)
            holder.view.findViewById<TextView>(R.id.tv_title).apply {
                text = model.title
            }
            holder.view.findViewById<TextView>(R.id.tv_result)
                .setText(R.string.result_product)
        } else if (model.cat == 20) {
            holder.view.findViewById<ImageView>(R.id.iv_link)
                .setImageResource(R.drawable.isbn)
            holder.view.findViewById<TextView>(R.id.tv_title).apply {
                text = model.title
            }
            holder.view.findViewById<TextView>(R.id.tv_result)
                .setText(R.string.result_isbn)
        } else {
            // Any other cat indexes the QrConstants arrays directly, so it must be a valid index
            // in both arrays; for example, cat 3 uses array_qr_icons[3] and array_qr_titles[3].
            holder.view.findViewById<ImageView>(R.id.iv_link)
                .setImageResource(QrConstants.array_qr_icons[model.cat])
            holder.view.findViewById<TextView>(R.id.tv_title).apply {
                text = model.title
            }
            holder.view.findViewById<TextView>(R.id.tv_result)
                .setText(QrConstants.array_qr_titles[model.cat])
        }
        // Runs on every bind, including rebinds after scrolling, so the listener can be called
        // several times for the same position.
        listener.onBlazeRecyclerViewListener(holder.view, model, position)
    }
    /**
     * Removes the item at position from the shared list and reports the removal; position must be
     * a valid index or removeAt throws.
     */
    fun updateList(position: Int){
        notifyDataSetChanged()
        listResultScan.removeAt(position)
        notifyItemRemoved(position)
    }
}
