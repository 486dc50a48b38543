/*
 * Runs a four-digit OTP login screen for the phone number passed in the launching intent. onCreate
 * starts a countdown whose length comes from the shared otp_expiry value, and the "request new
 * code" link appears only when the countdown finishes; tapping it restarts the timer and calls
 * sendLogin. Text watchers move focus box to box as digits are typed and enable submit after the
 * fourth box. sendOtp gets the code from checkOtp and posts it, and on a "200" status it stores
 * session, id and phone in shared preferences and in top-level variables, then finishes. Back must
 * be pressed twice within two seconds to leave.
 */
package com.selretor.tronuser.Activity

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.content.SharedPreferences
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.APP_ID
import com.selretor.tronuser.Model.ApiLoginOtp
import com.selretor.tronuser.Model.ApiOtpValidate
import com.selretor.tronuser.R
import com.selretor.tronuser.otp_expiry
import com.selretor.tronuser.sha1

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Response

class AuthenticationActivity : AppCompatActivity() {
    var sharedPref : SharedPreferences? = null
    private lateinit var timer : CountDownTimer
    /**
     * Countdown length in milliseconds, 180000 being three minutes; kept only when otp_expiry is
     * null.
     */
    private var expiry = 180000L
    private var doubleBackToExit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        sharedPref = getSharedPreferences(com.selretor.tronuser.PREFS_FILENAME, 0)
        if(otp_expiry != null)
        {
            // otp_expiry is in seconds, so a value of 120 gives a 120000 ms countdown; the timer
            // is built once below, so a later change to otp_expiry does not alter it while this
            // activity lives.
            expiry = otp_expiry!!.toLong()*1000
        }

        // Ticks once per second, updating the on-screen clock until the full expiry has elapsed.
        timer = object: CountDownTimer(expiry, 1000){
            override fun onTick(millisUntilFinished: Long) {
                // Remaining milliseconds are shown as a minutes:seconds clock, so 95000 ms
                // displays "01:35"; the minutes field wraps at 60, so spans of an hour or more
                // would show wrongly.
                val dateFormat = SimpleDateFormat("mm:ss")
                findViewById<TextView>(R.id.tvTimer).text = dateFormat.format(Date(millisUntilFinished))
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tvRequestNewCode).visibility = View.VISIBLE
            }

        }
        findViewById<TextView>(R.id.tvNotice).text = "SMS verifikasimu telah dikirim ke nomer " + intent.getStringExtra("phone") + " Apabila kamu tidak menerima kode verifikasi, Silahkan minta kode verifikasi baru setelah waktu habis."
        // Hidden at start so a new code can be requested only after the countdown runs out.
        findViewById<TextView>(R.id.tvRequestNewCode).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvRequestNewCode).setOnClickListener{
            findViewById<TextView>(R.id.tvRequestNewCode).visibility = View.INVISIBLE
            // Cancelling before starting makes the countdown begin again from the full expiry
            // rather than overlapping the finished run.
            timer.cancel()
            timer.start()
            sendLogin()
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener{
            sendOtp()
        }
        timer.start()
        otpWatcher()
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    fun sendLogin(){
        val obj = JsonObject().apply {
            // The secret key is the SHA-1 of the salt key joined with the phone number, the same
            // scheme sendOtp uses.
            addProperty("secretkey", sha1(com.selretor.tronuser.SALT_KEY+ intent.getStringExtra("phone")))
            addProperty("appid", APP_ID)
            addProperty("rider_phone", intent.getStringExtra("phone"))

        }
        ApiClient.getClient.riderLogin(obj).enqueue(object : retrofit2.Callback<ApiLoginOtp> {
            override fun onResponse(call: Call<ApiLoginOtp>, response: Response<ApiLoginOtp>) {
                // On success only otp_expiry is refreshed; the timer already running keeps its
                // original length.
                if(response != null && response.code() == 200){

                    if(response.body()?.expiry != null){
                        otp_expiry = response.body()?.expiry
                    }

                }else{
                    Log.d("okh", response?.body().toString() + "")
                    Toast.makeText(this@AuthenticationActivity,"Nomor handphone salah / Tidak terdaftar", Toast.LENGTH_LONG).show()

                }
            }
            override fun onFailure(call: Call<ApiLoginOtp>?, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@AuthenticationActivity,"Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })

    }

    fun sendOtp(){
        val phone = intent.getStringExtra("phone")
        // With no phone extra, submitting does nothing and shows no message.
        if (phone != null) {
            // checkOtp returns null when any box is empty, in which case no request is sent and
            // the user gets no feedback.
            checkOtp()?.let { otp ->
                val jsonObject =  JsonObject().apply {
                    addProperty("appID", APP_ID)
                    addProperty("rider_phone", phone)
                    addProperty("secretkey", sha1(com.selretor.tronuser.SALT_KEY + phone))
                    addProperty("rider_otp", otp)
                }
                ApiClient.getClient.riderOtpValidate(jsonObject).enqueue(object : retrofit2.Callback<ApiOtpValidate> {
                    override fun onResponse(call: Call<ApiOtpValidate>, response: Response<ApiOtpValidate>) {
                        // Success is judged by the body's status field as text, not by the HTTP
                        // code; a null body turns into "null", so it falls to the failure branch.
                        if(response.body()?.status.toString().equals("200")){
                            // The session, id and phone are saved so they survive restarts, and
                            // are also copied into the top-level variables below for use without
                            // rereading preferences.
                            sharedPref!!.edit().putString("rider_session", response.body()!!.rider_session).apply()
                            sharedPref!!.edit().putString("rider_id", response.body()!!.rider_id).apply()
                            sharedPref!!.edit().putString("rider_phone_number", phone).apply()
                            com.selretor.tronuser.user_session = response.body()!!.rider_session
                            com.selretor.tronuser.user_id = response.body()!!.rider_id
                            com.selretor.tronuser.user_phone = phone
                            // Closes this screen only after both stores are updated.
                            finish()

                        }else{
                            Log.d("okh", response?.body().toString() + "")
                            Snackbar.make(findViewById<ConstraintLayout>(R.id.root_layout_otp), "Otp Gagal", Snackbar.LENGTH_LONG).show()
                        }
                    }
                    override fun onFailure(call: Call<ApiOtpValidate>?, t: Throwable?) {
                        Log.d("okh", t?.message.toString())
                        Snackbar.make(findViewById<ConstraintLayout>(R.id.root_layout_otp), "Jaringan Anda Bermasalah", Snackbar.LENGTH_LONG).show()
                    }
                })
            }
        }


    }

    /**
     * Returns the four boxes joined in order, e.g. "4", "0", "7", "2" gives "4072", or null as
     * soon as any box, checked from first to fourth, is empty; the length of each box is not
     * checked here.
     */
    fun checkOtp(): String? {
        findViewById<EditText>(R.id.tvOtp1).apply{
            if (text.toString() != "") {
                this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp2).apply {
                    if (text.toString() != "") {
                        this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp3).apply {
                            if (text.toString() != "") {
                                this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp4).apply {
                                    if (text.toString() != "") {
                                        return this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp1).text.toString() +
                                                this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp2).text.toString() +
                                                this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp3).text.toString() +
                                                this@AuthenticationActivity.findViewById<EditText>(R.id.tvOtp4).text.toString()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Each of the first three watchers moves focus to the next box once its box holds text, and
     * clearing a box leaves focus where it is. The fourth watcher clears focus from all boxes,
     * enables submit and hides the keyboard.
     */
    fun otpWatcher(){
        findViewById<EditText>(R.id.tvOtp1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // A null Editable fails this test and takes the else branch, so it advances focus
                // just like typed text.
                if (p0 != null && p0.length == 0) {
                    return
                } else {
                    findViewById<EditText>(R.id.tvOtp2).requestFocus()
                }
            }
        })

        findViewById<EditText>(R.id.tvOtp2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null && p0.length == 0) {
                    return
                } else {
                    findViewById<EditText>(R.id.tvOtp3).requestFocus()
                }
            }
        })

        findViewById<EditText>(R.id.tvOtp3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null && p0.length == 0) {
                    return
                } else {
                    findViewById<EditText>(R.id.tvOtp4).requestFocus()
                }
            }
        })

        findViewById<EditText>(R.id.tvOtp4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null && p0.length == 0) {
                    return
                } else {
                    findViewById<EditText>(R.id.tvOtp1).clearFocus()
                    findViewById<EditText>(R.id.tvOtp2).clearFocus()
                    findViewById<EditText>(R.id.tvOtp3).clearFocus()
                    findViewById<EditText>(R.id.tvOtp4).clearFocus()
                    // Submit becomes enabled once the last box gets text, but sendOtp still
                    // rechecks every box through checkOtp.
                    findViewById<Button>(R.id.btnSubmit).isEnabled = true
                    hideKeyboard()
                }
            }
        })
    }

    /**
     * Member extension that hides the soft keyboard using the window token of the activity's
     * content view.
     */
    fun AppCompatActivity.hideKeyboard() {
        val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<View>(android.R.id.content).windowToken, 0)
    }

    /**
     * The first press only arms the flag and shows a toast; a second press while the flag is still
     * set performs the normal back action.
     */
    override fun onBackPressed() {
        if (doubleBackToExit) {
            super.onBackPressed()
            return
        }
        doubleBackToExit = true
        Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show()

        // Disarms the flag after 2000 ms, so presses further apart than that never exit.
        Handler().postDelayed(Runnable { doubleBackToExit = false }, 2000)
    }
}
