/*
 * Shows the QR kinds that can be created as a three-column grid and opens the matching input
 * screen for a tapped cell. Three sequences must line up by position: typeScreens here and the
 * icon and title arrays of QrConstants. The adapter takes its count from typeScreens but reads the
 * QrConstants arrays at the same position, and openType passes that position on as "category_id".
 * For example, position 10 shows the email icon and title, opens EmailActivity and sends
 * category_id 10; position 15 maps in the same way to TextActivity.
 */
package com.example.blazeperfectscanner

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.blazeperfectscanner.qrcreateutils.QrConstants
import com.example.blazeperfectscanner.qrextraui.CalendarActivity
import com.example.blazeperfectscanner.qrextraui.ClipboardActivity
import com.example.blazeperfectscanner.qrextraui.ContactsActivity
import com.example.blazeperfectscanner.qrextraui.EmailActivity
import com.example.blazeperfectscanner.qrextraui.FacebookActivity
import com.example.blazeperfectscanner.qrextraui.InstagramActivity
import com.example.blazeperfectscanner.qrextraui.MyCardActivity
import com.example.blazeperfectscanner.qrextraui.PaypalActivity
import com.example.blazeperfectscanner.qrextraui.SmsActivity
import com.example.blazeperfectscanner.qrextraui.SpotifyActivity
import com.example.blazeperfectscanner.qrextraui.TelephoneActivity
import com.example.blazeperfectscanner.qrextraui.TextActivity
import com.example.blazeperfectscanner.qrextraui.TwitterActivity
import com.example.blazeperfectscanner.qrextraui.ViberActivity
import com.example.blazeperfectscanner.qrextraui.WebsiteActivity
import com.example.blazeperfectscanner.qrextraui.WhatsappActivity
import com.example.blazeperfectscanner.qrextraui.WifiActivity
import com.example.blazeperfectscanner.qrextraui.YoutubeActivity

/**
 * Lists every QR kind that can be created; a tap opens the input screen of that kind with its
 * index passed as "category_id".
 */
class SelectQrCreateTypeActivity : AppCompatActivity() {

    // Same order as the QrConstants arrays: the position is the category id.
    private val typeScreens = arrayOf(
        FacebookActivity::class.java,
        YoutubeActivity::class.java,
        WhatsappActivity::class.java,
        PaypalActivity::class.java,
        InstagramActivity::class.java,
        ViberActivity::class.java,
        TwitterActivity::class.java,
        SpotifyActivity::class.java,
        ContactsActivity::class.java,
        TelephoneActivity::class.java,
        EmailActivity::class.java,
        SmsActivity::class.java,
        MyCardActivity::class.java,
        CalendarActivity::class.java,
        ClipboardActivity::class.java,
        TextActivity::class.java,
        WebsiteActivity::class.java,
        WifiActivity::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_qr_create_type)

        // The back icon only closes this screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_qr_types)
        // The 18 kinds in three columns make six rows.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = TypeAdapter()
    }

    /**
     * Called only from bound cells, whose positions lie below typeScreens.size.
     */
    private fun openType(position: Int) {
        val intent = Intent(this, typeScreens[position])
        intent.putExtra("category_id", position)
        startActivity(intent)
    }

    /**
     * Finds the icon and title once per inflated cell, so binding only sets values.
     */
    private class TypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_type_icon)
        val title: TextView = view.findViewById(R.id.tv_type_title)
    }

    /**
     * Inner, so it can read typeScreens and call openType on this activity.
     */
    private inner class TypeAdapter : RecyclerView.Adapter<TypeHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_qr_create_type, parent, false)
            return TypeHolder(view)
        }

        /**
         * The grid size follows typeScreens. Any kind added there needs an icon and a title at the
         * same index in QrConstants, or binding that cell goes out of bounds.
         */
        override fun getItemCount(): Int {
            return typeScreens.size
        }

        override fun onBindViewHolder(holder: TypeHolder, position: Int) {
            holder.icon.setImageResource(QrConstants.array_qr_icons[position])
            holder.title.setText(QrConstants.array_qr_titles[position])
            // The position captured at bind time is the category id sent on a tap.
            holder.itemView.setOnClickListener { openType(position) }
        }
    }
}
