/*
 * Runs a four-page tutorial in a ViewPager whose pages come from the layouts array through
 * WelcomeAdapter. The forward button moves ahead one page; past the last page it opens
 * PermissionActivity and finishes. A page-change listener swaps the button icon to a check on the
 * last page and redraws the row of page dots. Back presses are ignored, so the back key does not
 * leave the tutorial.
 */
package com.example.blazeperfectscanner

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

class WelcomeActivity : AppCompatActivity() {

    private var myViewPagerAdapter: WelcomeAdapter? = null
    private lateinit var dotsTv: Array<TextView?>
    private lateinit var layouts: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        statusBarTransparent()

        // The listener reads layouts, which is assigned later in onCreate. A click can only arrive
        // after onCreate returns, so layouts is set by then.
        findViewById<AppCompatImageView>(R.id.btn_forward).setOnClickListener(View.OnClickListener {
            val current = findViewById<ViewPager>(R.id.view_pager_welcome).currentItem + 1
            // With four pages, a click on page index 3 gives 4, which fails 4 < 4, so the tutorial
            // hands off to PermissionActivity.
            if (current < layouts.size) {
                findViewById<ViewPager>(R.id.view_pager_welcome).currentItem = current
            } else {
                val intent = Intent(this, PermissionActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        )

        layouts = intArrayOf(
                R.layout.tutorial_page_one,
                R.layout.tutorial_page_two,
                R.layout.tutorial_page_three,
                R.layout.tutorial_page_four
        )

        myViewPagerAdapter = WelcomeAdapter(layouts, applicationContext)
        findViewById<ViewPager>(R.id.view_pager_welcome).setAdapter(myViewPagerAdapter)

        findViewById<ViewPager>(R.id.view_pager_welcome).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Of four pages, only index 3 equals size - 1 and shows the check icon; every
                // other page shows the arrow.
                if (position == layouts.size -1){
                    findViewById<AppCompatImageView>(R.id.btn_forward).setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_check_white_24,null))
                }else{
                    findViewById<AppCompatImageView>(R.id.btn_forward).setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_arrow_forward_24,null))
                }
                setDots(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // ViewPager does not call onPageSelected for its initial page, so the dots for page 0 are
        // drawn here.
        setDots(0)
    }

    private fun statusBarTransparent() {

        // These flags let content draw under the status bar, which is made transparent below.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for statusBarColor to take effect.
        var decorView : View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun setDots(page : Int){

            // Every call drops and rebuilds all the dots instead of recolouring them, so the dot
            // count always equals layouts.size.
            findViewById<LinearLayout>(R.id.dotsLayout).removeAllViews()

            dotsTv = arrayOfNulls(layouts.size)

            for ( currentIndex in dotsTv.indices){
                dotsTv[currentIndex] = TextView(this)
                dotsTv[currentIndex]?.text = Html.fromHtml("&#8226;")
                dotsTv[currentIndex]?.textSize = 30F
                dotsTv[currentIndex]?.setTextColor(Color.parseColor("#a9b4bb"))
                findViewById<LinearLayout>(R.id.dotsLayout).addView(dotsTv[currentIndex]);
            }

            // Only the dot at the current page gets the second colour. The guard skips the
            // highlight when layouts is empty, and page must be a valid index.
            if (dotsTv.isNotEmpty()){
                dotsTv[page]?.setTextColor(Color.parseColor("#ffffff"))
            }
    }

    /**
     * Overridden without calling super, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
