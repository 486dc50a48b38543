/*
 * Shows a promo screen with banner images, a toolbar and two bottom navigation bars, and routes
 * each tap to another screen. Three banners open WebActivity with a title and a page address, and
 * the fourth hands a link to whichever app handles a view intent. Bottom navigation either closes
 * this screen or starts another top-level screen and then closes this one, so it does not stay on
 * the back stack. onCreate must inflate the layout before any view lookups or toolbar setup.
 */
package com.selretor.tronuser

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView

class PakeTronActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_paketron)
        // Must run after setContentView, because it looks up tool_bar in the inflated layout.
        initToolbar()

        findViewById<ImageView>(R.id.iv1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes the title under "name" and the page address under "url"; the three banner
                // handlers differ only in the address.
                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Promo PakeTron")
                intent.putExtra("url", "https://dev.app-host.example/dashboard/pages/banner1.php")
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.iv2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Promo PakeTron")
                intent.putExtra("url", "https://dev.app-host.example/dashboard/pages/banner2.php")
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.iv3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Promo PakeTron")
                intent.putExtra("url", "https://dev.app-host.example/dashboard/pages/banner3.php")
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.iv4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The system picks the app for this implicit view intent; if no app can handle it,
                // startActivity throws ActivityNotFoundException.
                val pakeTrontv = Intent(Intent.ACTION_VIEW)
                pakeTrontv.data = Uri.parse("http://links.app-host.example/promo")
                startActivity(pakeTrontv)
            }
        })

        // Tapping the soreang layout closes the screen, like pressing back.
        findViewById<LinearLayout>(R.id.soreang).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // Both bars share one listener, so the same item id behaves the same in either bar.
        findViewById<BottomNavigationView>(R.id.bottomnav).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )
        findViewById<BottomNavigationView>(R.id.bottomnav1).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )
    }


    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.tool_bar) as Toolbar
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here.
        getSupportActionBar()!!.setTitle("PAKETRON")
        // Shows the up arrow; its tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)

        // statusBarColor exists only from API 21; the bar background must be drawn by the window
        // and translucency cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    /**
     * Built during construction, so it already exists when onCreate registers it on both bars.
     */
    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
        object : BottomNavigationView.OnNavigationItemSelectedListener {

            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Home only finishes, returning to the previous screen; the other items start
                // their screen and then finish this one; any other id does nothing.
                when (item.getItemId()) {
                    R.id.navigation_home -> this@PakeTronActivity.finish()
                    R.id.navigation_account -> {
                        startActivity(Intent(this@PakeTronActivity, ProfileActivity::class.java))
                        this@PakeTronActivity.finish()
                    }
                    R.id.navigation_history -> {
                        startActivity(Intent(this@PakeTronActivity, HistoryActivity::class.java))
                        this@PakeTronActivity.finish()
                    }
                    R.id.navigation_message ->  {
                        startActivity(Intent(this@PakeTronActivity, MessageActivity::class.java))
                        this@PakeTronActivity.finish()
                    }
                }
                // Returning false tells BottomNavigationView not to mark the tapped item as
                // selected, so the highlight stays unchanged.
                return false
            }
        }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // After finishing, the item still goes to super, whose result is returned.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
