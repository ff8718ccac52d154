/*
 * Shows the rows of table_result_scan in a list, or an empty view when there are none, and gives
 * each row open, copy and delete actions. showList reads the whole table through getListScanResult
 * and builds a new ResultModAdapter with this fragment as its listener. It runs when the view is
 * created and again on every onResume, so coming back from another screen reloads the table.
 * onBlazeRecyclerViewListener ties one row view to one ResultScan. A confirmed delete removes the
 * database row first, then the adapter item, and shows the empty view once nothing is left.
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
import com.example.blazeperfectscanner.qrscanutils.ScanResultModActivity
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Lists the stored scan results (table_result_scan); the counterpart of HistoryCreateFragment.
 */
class HistoryScanFragment: Fragment(),BlazeRecyclerViewListener {

    /**
     * Set in onCreateView and null until the view exists, hence the safe calls in showList.
     */
    private var historyRecycleView: RecyclerView? = null
    /**
     * Replaced by every showList that finds rows; the delete handler updates it in place.
     */
    var adapter:ResultModAdapter?=null
    /**
     * Shown when the table is empty or when deletes have emptied the adapter.
     */
    var layoutEmpty:LinearLayout?=null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Same layout as the create tab: an empty view and the result list.
        val view = inflater.inflate(R.layout.fragment_history_create, container, false)
        layoutEmpty = view.findViewById(R.id.linear_empty)
        historyRecycleView = view.findViewById(R.id.rv_list_result)
        showList()
        return view
    }

    /**
     * Reads every row of table_result_scan into a new ArrayList for the adapter. The database
     * block runs only while the fragment has a context.
     */
    private fun getListScanResult():ArrayList<ResultScan> {
        var listResult: List<ResultScan>? = null
        context?.database?.use {
            listResult = select("table_result_scan")
                .parseList(classParser<ResultScan>())
        }
        return ArrayList(listResult!!)
    }

    private fun showList(){
        val resultList= getListScanResult()
        // An empty table only shows the empty view; no adapter is set in that case.
        if (resultList.isEmpty()){
            layoutEmpty?.visibility=View.VISIBLE
        }else{
            // INVISIBLE hides the empty view but keeps its layout space.
            if (layoutEmpty?.visibility==View.VISIBLE){
                layoutEmpty?.visibility=View.INVISIBLE
            }
            // A fresh adapter on each call, so rows added or removed elsewhere appear after
            // onResume.
            adapter = ResultModAdapter(
                activity!!.applicationContext,
                resultList, this
            )
            historyRecycleView?.adapter = adapter
            historyRecycleView?.layoutManager=
                LinearLayoutManager(activity!!.applicationContext,LinearLayoutManager.VERTICAL,false)
            // showList runs on every resume, and without this check each run would add one more
            // divider.
            if (historyRecycleView?.itemDecorationCount == 0) {
                historyRecycleView?.addItemDecoration(DividerItemDecoration(
                    activity!!.applicationContext,DividerItemDecoration.VERTICAL))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showList()
    }

    /**
     * Setting a listener replaces any set earlier, so a recycled row view takes on the handlers of
     * the result it now shows.
     */
    override fun onBlazeRecyclerViewListener(view: View, result: ResultScan, position: Int) {
        view.setOnClickListener {
            val intent = Intent(activity, ScanResultModActivity::class.java)
            intent.putExtra("scanText", result.result)
            intent.putExtra("scanFormat", result.format)
            // Marks the launch as coming from history, so the result is not stored again.
            intent.putExtra("isHistory", 1)
            startActivity(intent)
        }

        // Both icons are looked up inside the row view passed in, not in the fragment layout.
        val iv_copy: ImageView = view.findViewById(R.id.iv_copy)
        val iv_delete: ImageView = view.findViewById(R.id.iv_delete)
        iv_copy.setOnClickListener {
            val clipboard: ClipboardManager =
                activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the result text is copied, not its format.
            val clip = ClipData.newPlainText("", result.result)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, getString(R.string.text_copied_successfully), Toast.LENGTH_SHORT).show()
        }

        // Asks first in a dialog that Back cannot dismiss; only tv_positive deletes, and
        // tv_negative just closes it.
        iv_delete.setOnClickListener {
            val dialogView=LayoutInflater.from(activity).inflate(R.layout.dialog_delete_history,null)
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setCancelable(false)
            val positive:TextView=dialogView.findViewById(R.id.tv_positive)
            val negative:TextView=dialogView.findViewById(R.id.tv_negative)

            positive.setOnClickListener {
                // Deletes by the id_ column, and anko fills {id} from the named pair.
                view.context.database.use {
                    delete("table_result_scan","id_ = {id}",
                        "id" to result.id!!.toInt()
                    )
                }
                // The database row goes first, then the adapter drops the item at the position
                // this row was wired with.
                adapter?.updateList(position)
                // Removing the last row brings the empty view back.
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
