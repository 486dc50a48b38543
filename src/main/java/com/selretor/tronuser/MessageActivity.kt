/*
 * Lists the rider's messages. onCreate sets up the toolbar, starts the asynchronous fetch and
 * wires the paketron panel and both bottom navigation bars to one shared listener. The fetch posts
 * a signed request through ApiClient. On a 200 status it copies each returned entry into pesanList
 * and hands that list to a PesanAdapter on the lvPesan ListView. Errors only show a toast, and
 * unlike the trip detail screen this one stays open.
 */
package com.selretor.tronuser

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.Adapter.PesanAdapter
import com.selretor.tronuser.Model.ApiPesan
import com.selretor.tronuser.Model.Pesan
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageActivity : AppCompatActivity() {
    /**
     * This list is filled only inside the success callback, and the adapter receives this same
     * list object.
     */
    private var pesanList = ArrayList<Pesan>()
    /**
     * This works like the trip detail listener, but here the message item returns true and stays
     * selected. History and account open their screens and close this one, and home just closes
     * it.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.getItemId()) {
                R.id.navigation_home -> {
                    finish()
                    return false
                }
                R.id.navigation_message ->
                    return true
                R.id.navigation_history -> {
                    startActivity(Intent(this@MessageActivity, HistoryActivity::class.java))
                    finish()
                    return false
                }
                R.id.navigation_account -> {
                    startActivity(Intent(this@MessageActivity, ProfileActivity::class.java))
                    finish()
                    return false
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initToolbar()
        getPesanList()
        val paketron = findViewById<LinearLayout>(R.id.paketron)
        paketron.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@MessageActivity, PakeTronActivity::class.java))
                finish()
            }
        })
        // The same variable is reused so that one listener serves both bottomnav and bottomnav1.
        var navigation = findViewById<BottomNavigationView>(R.id.bottomnav)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navigation = findViewById(R.id.bottomnav1)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setTitle("Pesan")
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun getPesanList() {
        val call = ApiClient.getClient.riderGetPesan(JsonObject().apply {
            // Signed the same way as the trip detail request, from SALT_KEY, user_session and
            // user_id in that order. This body carries no order id.
            addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
            addProperty("appid", "YOUR_APP_ID")
            addProperty("rider_session", user_session)
            addProperty("rider_id", user_id)
        })
        call.enqueue(object : Callback<ApiPesan?> {
            override fun onResponse(call: Call<ApiPesan?>, response: Response<ApiPesan?>) {
                // The status string in the body decides success. data_pesan must be non-null here,
                // and an empty array just gives an empty list view.
                if (response.body()?.status == "200") {
                    for (pesan in response.body()!!.data_pesan!!) {
                        // Only id and content are carried over from each entry.
                        pesanList.add(Pesan(pesan.id, pesan.content))
                    }
                    val lvPesan = findViewById<ListView>(R.id.lvPesan)
                    lvPesan.adapter = PesanAdapter(pesanList, this@MessageActivity)
                } else {
                    Log.d("okhERR", response.body().toString())
                    // Prefers the server's own message, and falls back to a generic server-problem
                    // text when the body or its message is null.
                    Toast.makeText(this@MessageActivity, response.body()?.message ?: "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiPesan?>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Log.d("okh", "TEST")
                // On network failure the screen stays open and the list stays empty.
                Toast.makeText(this@MessageActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }
}
