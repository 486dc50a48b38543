/*
 * Shows a web page in a WebView under a toolbar. onCreate reads the "url" and "name" extras,
 * titles the toolbar, enables JavaScript and DOM storage and loads the URL inside the view, and
 * the up arrow closes the screen.
 */
package com.selretor.tronuser

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_news.*

class WebActivity : AppCompatActivity() {

    var sesUrl: String = ""
    var sesName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        // Both extras are required: a missing one makes !! throw, and the activity crashes during
        // creation.
        sesUrl = intent.getStringExtra("url")!!
        sesName = intent.getStringExtra("name")!!

        // The toolbar title comes from sesName, so the extras are read first
        initToolbar()

        web.settings.loadsImagesAutomatically = true
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // an external browser.
        web.webViewClient = WebViewClient()
        web.loadUrl(sesUrl)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.title = sesName
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
