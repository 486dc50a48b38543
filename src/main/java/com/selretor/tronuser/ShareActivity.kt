/*
 * Shows an invite text built from user_id, copies it to the clipboard on tap, and links to
 * PakeTronActivity. Two bottom navigation bars share one listener. For account, history and
 * message it starts the target screen and finishes this one; for home it only finishes, so the
 * user returns to whatever screen launched this one. The toolbar's up arrow goes to
 * ProfileActivity instead of going back.
 */
package com.selretor.tronuser

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        
        initToolbar()
        
        // user_id is read once here, so a later change to it does not show until the activity is
        // created again.
        tvShareCode.text = "Saya sudah pake RAYO, cobain Yuk! Download aplikasinya sekarang: http://link.example/app dan masukkan kode ini ${user_id}"
        tvShareCode.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Legacy clipboard API before Honeycomb
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    val clipboard = this@ShareActivity.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
                    clipboard.text = tvShareCode.text
                } else {
                    val clipboard = this@ShareActivity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    // The first argument is only a label for the clip; the copied content is the
                    // full invite text.
                    val clip = android.content.ClipData.newPlainText("Copied Text", tvShareCode.text)
                    clipboard.setPrimaryClip(clip)
                }
                Toast.makeText(this@ShareActivity, "Tulisan sudah di-copy", Toast.LENGTH_LONG).show()
            }
        })
        
        // Finishing after the start means back from PakeTronActivity skips this screen.
        paketron.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ShareActivity, PakeTronActivity::class.java)
                this@ShareActivity.startActivity(intent)
                this@ShareActivity.finish()
            }
        })
        
        // The listener property is declared below onCreate but is set when the object is
        // constructed, so it is already non-null when attached here.
        bottomnav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        bottomnav1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }
    
    private val mOnNavigationItemSelectedListener =  BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                this@ShareActivity.finish()
            }
            R.id.navigation_account -> {
                val intent = Intent(this@ShareActivity, ProfileActivity::class.java)
                this@ShareActivity.startActivity(intent)
                this@ShareActivity.finish()
            }
            R.id.navigation_history -> {
                val intent = Intent(this@ShareActivity, HistoryActivity::class.java)
                this@ShareActivity.startActivity(intent)
                this@ShareActivity.finish()
            }
            R.id.navigation_message -> {
                val intent = Intent(this@ShareActivity, MessageActivity::class.java)
                this@ShareActivity.startActivity(intent)
                this@ShareActivity.finish()
            }
        }
        // Returning false tells BottomNavigationView not to mark the tapped item as selected, so
        // the highlighted tab stays the same while the screen closes.
        false
    }
    
    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar)
        setSupportActionBar(toolbar as Toolbar)
        // supportActionBar is non-null only after setSupportActionBar, so that call must come
        // first.
        supportActionBar!!.title = "Bagikan Ke Teman"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // statusBarColor exists only from Lollipop, and it takes effect only when the window draws
        // system bar backgrounds and the status bar is not translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up starts ProfileActivity and finishes this screen, yet the call still goes on to super,
        // whose result is returned.
        if (item.itemId == android.R.id.home) {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
