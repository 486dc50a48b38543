/*
 * Shows a rider's order history: on creation it sends a signed request to the history endpoint and
 * fills a list whose rows hold route, date, distance and order id. The network callback and the
 * row click handler share the adapter and historyList. Tapping a row, the paketron panel, the
 * toolbar up arrow or most bottom navigation items lead away from this screen and close it.
 */
package com.selretor.tronuser

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.Adapter.HistoryAdapter
import com.selretor.tronuser.Model.ApiHistoryOrder
import com.selretor.tronuser.Model.History
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryActivity : AppCompatActivity() {

    /**
     * Backing list handed to the adapter; rows from each successful response are appended here.
     */
    private var historyList = ArrayList<History>()
    /**
     * Assigned in onCreate after getHistory() is called; the response callback depends on it being
     * set by then.
     */
    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        initToolbar()

        // enqueue is asynchronous, and Retrofit on Android delivers callbacks on the main thread,
        // so the callback runs only after onCreate returns and the adapter assignment below has
        // happened.
        getHistory()
        findViewById<LinearLayout>(R.id.paketron).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@HistoryActivity,PakeTronActivity::class.java))
                finish()
            }
        })

        adapter = HistoryAdapter(historyList, this)
        findViewById<ListView>(R.id.lvPesan).adapter = adapter

        findViewById<ListView>(R.id.lvPesan).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {
                // The detail screen receives only the order_id extra; the !! throws if the adapter
                // returns null for this position.
                val history = adapter.getItem(i)
                Log.d("OKHH" ,history.toString())
                var intent = Intent(this@HistoryActivity,HistoryDetailActivity::class.java)
                intent.putExtra("order_id",history!!.order_id)
                startActivity(intent)
                finish()
            }
        }

        // Both bottom bars share one listener, so either bar behaves the same way.
        findViewById<BottomNavigationView>(R.id.bottomnav).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        findViewById<BottomNavigationView>(R.id.bottomnav1).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // Returning true keeps the tapped item shown as selected. Only history does so,
            // because it is the current screen; the other items return false after leaving.
            when (item.itemId) {
                R.id.navigation_home -> {
                    finish()
                }
                R.id.navigation_history -> return true
                R.id.navigation_message -> {
                    var intent = Intent(this@HistoryActivity, MessageActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                R.id.navigation_account -> {
                    var intent = Intent(this@HistoryActivity, ProfileActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            return false
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Riwayat"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // statusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the
        // translucent-status flag is cleared, which is why both flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish() runs for the up arrow, and the event is still passed to the superclass.
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    fun getHistory(){
        val obj = JsonObject()
        // Request signature: SHA-1 of salt, session and user id
        obj.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        obj.addProperty("appID", "YOUR_APP_ID")
        obj.addProperty("rider_session",user_session)
        obj.addProperty("rider_id",user_id)

        ApiClient.getClient.riderOrderHistory(obj)
            .enqueue(object : Callback<ApiHistoryOrder> {
                override fun onResponse(call: Call<ApiHistoryOrder>, response: Response<ApiHistoryOrder>) {
                    // status is compared as a string. A null body makes the safe call yield null,
                    // so it falls to the error branch, which logs "null".
                    if(response.body()?.status == "200"){
                        adapter.clear()

                         for(data in response.body()!!.data){
                             // Example: stops "A" and "B" with jarak_perjalanan "12" become the
                             // route "A - B" and the distance "12 KM".
                             historyList.add(History(data.haltename_start +" - " + data.haltename_end,data.orderdate,data.jarak_perjalanan + " KM",data.order_id))
                         }
                        // Required after changing the backing list so the ListView redraws its
                        // rows.
                        adapter.notifyDataSetChanged()
                    }else{
                        Log.d("okh",response.body().toString())
                        Toast.makeText(this@HistoryActivity,"Sistem Bermasalah",Toast.LENGTH_LONG).show()
                    }

                }
                override fun onFailure(call: Call<ApiHistoryOrder>, t: Throwable?) {
                    // t is nullable, so with no throwable the message logs as "null".
                    Log.d("okh",t?.message.toString())
                    Toast.makeText(this@HistoryActivity,"Jaringan Anda Bermasalah",Toast.LENGTH_LONG).show()
                }
            })
    }
}
