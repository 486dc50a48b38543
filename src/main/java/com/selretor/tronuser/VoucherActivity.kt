/*
 * Lets the rider enter a promo code and submits it to the server. Pressing Enter or the next
 * button both uppercase the text and call sendPromo. sendPromo signs the request with a SHA-1 hash
 * built from the salt, the rider ID and the code. When the server accepts the code, the voucher
 * dialog built in onCreate is shown; otherwise a toast explains the result. The toolbar, the two
 * bottom bars and the paketron button move to other screens and finish this one.
 */
package com.selretor.tronuser

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiPromo
import kotlinx.android.synthetic.main.activity_voucher.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoucherActivity : AppCompatActivity() {
    /**
     * Built once in onCreate and shown again for each accepted code, rather than rebuilt for every
     * response.
     */
    private lateinit var dialogVoucher: AlertDialog
    /**
     * Both bottom bars use this one listener. Every branch finishes this screen; the home branch
     * only finishes it and returns to the screen below.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {

                finish()
            }
            R.id.navigation_history -> {
                startActivity(Intent(this@VoucherActivity, HistoryActivity::class.java))

                finish()
            }
            R.id.navigation_message -> {
                startActivity(Intent(this@VoucherActivity, MessageActivity::class.java))

                finish()
            }
            R.id.navigation_account -> {
                startActivity(Intent(this@VoucherActivity, ProfileActivity::class.java))

                finish()
            }
        }
        // Returning false leaves the tapped item unselected in the bar.
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)
        initToolbar()
        dialogVoucher= DialogUtil.createDialogVoucher(this)
        // Enter sends both a DOWN and an UP event; acting only on ACTION_UP submits the code once
        // per press.
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                // Perform action on key press
                val promo = editText.text.toString().toUpperCase()
                sendPromo(promo)

                // Returning true consumes the Enter key; other keys return false and go on to the
                // normal text input.
                return@setOnKeyListener true
            }
            false
        }
        btnNextVoucher.setOnClickListener {
            // The code is uppercased before sending, so "abc12" is sent and hashed as "ABC12".
            val promo = editText.text.toString().toUpperCase()
            sendPromo(promo)
        }
        paketron.setOnClickListener {
            startActivity(Intent(this, PakeTronActivity::class.java))
            finish()
        }
        bottomnav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        bottomnav1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setTitle("Voucher")
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        // On API 21 and up, the status bar takes its color only when system bar backgrounds are
        // drawn and the translucent flag is off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up goes to ProfileActivity instead of the previous screen, and super still supplies the
        // return value.
        if (item.itemId == android.R.id.home) {
            startActivity(Intent(this, ProfileActivity::class.java))
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Submits the code with the current session and rider ID. A "200" status with isvalid "1"
     * shows the voucher dialog; any other result shows a toast and leaves the screen open so the
     * rider can retry.
     */
    fun sendPromo(promo_code:String){
        var json = JsonObject().apply {
            // The pieces are joined with no separator, so rider ID "42" and code "HEMAT" hash
            // SALT_KEY + "42HEMAT".
            addProperty("secretkey", sha1(SALT_KEY + user_id+promo_code ))
            addProperty("appid", "YOUR_APP_ID")
            addProperty("rider_session", user_session)
            addProperty("rider_id", user_id)
            addProperty("codepromo", promo_code)

        }

        ApiClient.getClient.riderPromo(json).enqueue(object : Callback<ApiPromo> {
            override fun onFailure(call: Call<ApiPromo>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@VoucherActivity, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ApiPromo>?, response: Response<ApiPromo>?) {

                // A null body gives a null status, so the equals check is false and the
                // server-error toast is shown.
                if(response!!.body()?.status.equals("200")){
                    if(response.body()!!.isvalid.equals("1")) {

                        // The reply can arrive after the activity has begun finishing; skipping
                        // show() then avoids showing a dialog on a closing window.
                        if (!isFinishing) dialogVoucher.show()
                    }
                    else{
                        Toast.makeText(this@VoucherActivity, "Promo Tidak Valid", Toast.LENGTH_LONG).show()
                    }
                }
                else{
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@VoucherActivity, "Server Bermasalah", Toast.LENGTH_LONG).show()
                }
            }

        })
    }
}
