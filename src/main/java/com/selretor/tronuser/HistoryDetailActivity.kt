/*
 * Shows the details of one past trip, chosen by the order_id extra, by posting a signed request
 * through ApiClient and filling the layout's text and image views from the reply. onCreate sets up
 * the toolbar, reads the extra and starts the asynchronous request. It then wires the help button,
 * the paketron panel and both bottom navigation bars to one shared listener. The Retrofit callback
 * runs after onCreate returns, so the views it looks up by id are already inflated. A non-200
 * status or a network failure shows a toast and closes the screen.
 */
package com.selretor.tronuser

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiHistoryDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryDetailActivity : AppCompatActivity() {
    /**
     * Both bottom navigation bars share this listener. Only the history item returns true, which
     * keeps it marked as selected. Account and message start their activity first, and every item
     * other than history closes this screen and returns false, so the bar does not move its
     * highlight.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.getItemId()) {
                R.id.navigation_home -> {
                    finish()
                    return false
                }
                R.id.navigation_message -> {
                    startActivity(Intent(this@HistoryDetailActivity, MessageActivity::class.java))
                    finish()
                    return false
                }
                R.id.navigation_history ->
                    return true
                R.id.navigation_account -> {
                    startActivity(Intent(this@HistoryDetailActivity, ProfileActivity::class.java))
                    finish()
                    return false
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)
        initToolbar()
        val order_id = intent.getStringExtra("order_id")!!
        // An empty order_id closes the screen before any request is sent or any listener is
        // attached, and the return stops the rest of onCreate from running on a finishing
        // activity.
        if (order_id == "") {
            finish()
            return
        }
        // The request is only queued here, and its reply fills the views later.
        getHistoryDetail(order_id)
        val btnBantuan = findViewById<Button>(R.id.btnBantuan)
        // Opens the help page in WebActivity, passing its title and address as the name and url
        // extras, then closes this screen.
        btnBantuan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Bantuan")
                intent.putExtra("url", "https://app.example/pages/bantuan.php")
                startActivity(intent)
                finish()
            }
        })
        val paketron = findViewById<LinearLayout>(R.id.paketron)
        paketron.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@HistoryDetailActivity, PakeTronActivity::class.java))
                finish()
            }
        })
        val navigation1 = findViewById<BottomNavigationView>(R.id.bottomnav1)
        navigation1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val navigation = findViewById<BottomNavigationView>(R.id.bottomnav)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setTitle("Detail Perjalanan")
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        // On API 21 and later the bar colour only takes effect once system bar backgrounds are
        // drawn and translucent status is cleared, so the flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun getHistoryDetail(order_id: String) {
        // secretkey is the sha1 of SALT_KEY, user_session and user_id concatenated in that order,
        // and changing the order changes the hash.
        val call = ApiClient.getClient.riderOrderHistoryDetail(JsonObject().apply {
            addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
            addProperty("appID", "YOUR_APP_ID")
            addProperty("rider_session", user_session)
            addProperty("rider_id", user_id)
            addProperty("order_id", order_id)
        })
        call.enqueue(object : Callback<ApiHistoryDetail?> {
            override fun onResponse(call: Call<ApiHistoryDetail?>, response: Response<ApiHistoryDetail?>) {
                // Success is decided by the status string inside the body, not by the HTTP code. A
                // null body compares as not equal and takes the error branch.
                if (response.body()?.status == "200") {
                    val tvDate = findViewById<TextView>(R.id.tvDate)
                    tvDate.text = response.body()!!.orderdate
                    val tvOrderId = findViewById<TextView>(R.id.tvOrderId)
                    tvOrderId.text = "Pesanan " + response.body()!!.order_id + " - " + response.body()!!.order_status
                    val tvName = findViewById<TextView>(R.id.tvName)
                    tvName.text = response.body()!!.driver_name
                    val tvPlate = findViewById<TextView>(R.id.tvPlate)
                    tvPlate.text = response.body()!!.vehicle_plat_number
                    val tvSrc = findViewById<TextView>(R.id.tvSrc)
                    tvSrc.text = response.body()!!.haltename_start
                    val tvDest = findViewById<TextView>(R.id.tvDest)
                    tvDest.text = response.body()!!.haltename_end
                    // Price and total both show biaya_total with an "Rp." prefix, and the promo
                    // line is fixed at zero.
                    val tvPrice = findViewById<TextView>(R.id.tvPrice)
                    tvPrice.text = "Rp." + response.body()!!.biaya_total
                    val tvPromo = findViewById<TextView>(R.id.tvPromo)
                    tvPromo.text = "Rp.0 "
                    val tvTotal = findViewById<TextView>(R.id.tvTotal)
                    tvTotal.text = "Rp." + response.body()!!.biaya_total
                    val tvTotalPrice = findViewById<TextView>(R.id.tvTotalPrice)
                    // These are substring checks. A status such as "completed" shows the amount,
                    // and anything else shows "-". A status containing "cancel", such as
                    // "cancelled", hides the driver section.
                    if (response.body()!!.order_status.contains("complete")) {
                        tvTotalPrice.text = "Rp." + response.body()!!.biaya_total
                    } else {
                        tvTotalPrice.text = "-"
                    }
                    val layoutDriver = findViewById<LinearLayout>(R.id.layoutDriver)
                    if (response.body()!!.order_status.contains("cancel")) {
                        layoutDriver.visibility = View.GONE
                    } else {
                        layoutDriver.visibility = View.VISIBLE
                    }
                    val ivPaymentMethod = findViewById<ImageView>(R.id.ivPaymentMethod)
                    // Only payment_method "1" swaps in the tronpay icon, and any other value
                    // leaves the image set by the layout.
                    response.body()?.let {
                        if (it.payment_method == "1") {
                            ivPaymentMethod.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.tronpay, null))
                        }
                    }
                } else {
                    // Logs the body, which prints as "null" when there is none, then warns of a
                    // system problem and closes the screen.
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@HistoryDetailActivity, "Sistem Bermasalah", Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onFailure(call:Call<ApiHistoryDetail?>, t:Throwable?) {
                // Network and conversion failures also warn and close the screen, so no
                // half-filled detail stays visible.
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@HistoryDetailActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
                finish()
            }
        })
    }
}
