/*
 * Shows the saved rows of table_result_create as a list, or an empty-state layout when there are
 * none, and reloads them from the database when the view is created and on every resume. The
 * fragment passes itself to ResultModAdapter as the listener. onBlazeRecyclerViewListener then
 * wires click handlers onto the row view it receives: tapping the row opens CreateResultActivity,
 * the copy icon copies the stored text, and the delete icon removes the row after confirmation.
 * The adapter field is replaced on each reload, and it is the adapter the delete handler updates.
 */
package com.example.blazeperfectscanner

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.blazeperfectscanner.databaseutils.BlazeRecyclerViewListener
import com.example.blazeperfectscanner.databaseutils.ResultModAdapter
import com.example.blazeperfectscanner.databaseutils.ResultScan
import com.example.blazeperfectscanner.databaseutils.database
import com.example.blazeperfectscanner.qrextraui.CreateResultActivity
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class HistoryCreateFragment: Fragment(),BlazeRecyclerViewListener {

    private var historyRecycleView: RecyclerView? = null
    var adapter:ResultModAdapter?=null
    var layoutEmpty:LinearLayout?=null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history_create, container, false)
        layoutEmpty = view.findViewById(R.id.linear_empty)
        historyRecycleView = view.findViewById(R.id.rv_list_result)
        showList()
        return view
    }

    /**
     * Reads every row inside database.use, maps each one with classParser, and returns the rows in
     * a new ArrayList. If context is null the block is skipped, listResult stays null and the !!
     * throws a NullPointerException.
     */
    private fun getListCreateResult():ArrayList<ResultScan> {
        var listResult: List<ResultScan>? = null
        context?.database?.use {
            listResult = select("table_result_create")
                .parseList(classParser<ResultScan>())
        }
        return ArrayList(listResult!!)
    }

    /**
     * This runs from both onCreateView and onResume, so on first display the table is read twice.
     * With no rows, only the empty layout is shown and the recycler view's adapter is left as it
     * was.
     */
    private fun showList(){
        val resultList= getListCreateResult()
        if (resultList.isEmpty()){
            layoutEmpty?.visibility=View.VISIBLE
        }else{
            if (layoutEmpty?.visibility==View.VISIBLE){
                layoutEmpty?.visibility=View.INVISIBLE
            }
            // A fresh adapter is built on each call, so the delete handlers below act on the
            // latest one.
            adapter = ResultModAdapter(
                activity!!.applicationContext,
                resultList, this
            )
            historyRecycleView?.adapter = adapter
            historyRecycleView?.layoutManager=
                LinearLayoutManager(activity!!.applicationContext,LinearLayoutManager.VERTICAL,false)
            // The list is rebuilt on every resume; add the divider only once
            if (historyRecycleView?.itemDecorationCount == 0) {
                historyRecycleView?.addItemDecoration(DividerItemDecoration(
                    activity!!.applicationContext,DividerItemDecoration.VERTICAL))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here makes rows added while another screen was open appear on return.
        showList()
    }

    override fun onBlazeRecyclerViewListener(view: View, result: ResultScan, position: Int) {
        // The tap listener goes on view.rootView rather than on the view itself. The extras carry
        // the stored text, title and category, with isHistory set to 1.
        view.rootView.setOnClickListener {
            val intent = Intent(activity, CreateResultActivity::class.java)
            intent.putExtra("qrRawString", result.result)
            intent.putExtra("isHistory", 1)
            intent.putExtra("qrTitle", result.title)
            intent.putExtra("category", result.cat)
            startActivity(intent)
        }

        val iv_copy: ImageView = view.findViewById(R.id.iv_copy)
        val iv_delete: ImageView = view.findViewById(R.id.iv_delete)
        iv_copy.setOnClickListener {
            val clipboard: ClipboardManager =
                activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip gets an empty label and only the stored result text.
            val clip = ClipData.newPlainText("", result.result)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, getString(R.string.text_copied_successfully), Toast.LENGTH_SHORT).show()
        }

        iv_delete.setOnClickListener {
            val dialogView=LayoutInflater.from(activity).inflate(R.layout.dialog_delete_history,null)
            // setCancelable(false) means only the two buttons in the custom layout can close the
            // dialog. setView must run before show for that layout to appear.
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setCancelable(false)
            val positive:TextView=dialogView.findViewById(R.id.tv_positive)
            val negative:TextView=dialogView.findViewById(R.id.tv_negative)

            // This deletes the table row whose id_ equals the row's id converted to Int, then
            // removes the captured position from the adapter. When that leaves zero items, the
            // empty layout is shown again.
            positive.setOnClickListener {
                view.context.database.use {
                    delete("table_result_create","id_ = {id}",
                        "id" to result.id!!.toInt()
                    )
                }
                adapter?.updateList(position)
                if (adapter?.itemCount==0){
                    layoutEmpty?.visibility=View.VISIBLE
                }
                dialog.dismiss()
            }

            negative.setOnClickListener {
                dialog.dismiss()
            }
            dialog.setView(dialogView)
            dialog.show()
        }
    }
}
