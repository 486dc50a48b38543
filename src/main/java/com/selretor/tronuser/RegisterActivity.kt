/*
 * Shows a phone-number login form, a link to the terms page and a button that opens the full
 * registration screen. A login tap checks the number on the device, then sendLogin posts a signed
 * JSON body through ApiClient and returns at once; the result arrives later in the callback. An
 * HTTP 200 reply with an expiry stores that expiry in the shared otp_expiry property and opens
 * AuthenticationActivity with only the phone as an extra. Any other reply clears saved rider
 * fields and shows a toast.
 */
package com.selretor.tronuser

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.AuthenticationActivity
import com.selretor.tronuser.Model.ApiLoginOtp

import kotlinx.android.synthetic.main.activity_register_opening.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {
    var sharedPref: SharedPreferences? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_opening)
        
        // Opened in private mode before any listener can fire; sendLogin's error branch writes
        // through this reference.
        sharedPref = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        
        skLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // This screen is not finished here, so pressing back on the web page returns to
                // it.
                val intent = Intent(this@RegisterActivity, WebActivity::class.java)
                intent.putExtra("name", "Syarat dan Ketentuan")
                intent.putExtra("url", "https://app.example/pages/terms.php")
                this@RegisterActivity.startActivity(intent)
            }
        })
        
        btnStartRegister.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@RegisterActivity, RegisterNowActivity::class.java)
                this@RegisterActivity.startActivity(intent)
                // Finishing takes this screen off the back stack, so back from RegisterNowActivity
                // does not return here.
                this@RegisterActivity.finish()
            }
        })
        
        btnStartLogin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an exactly empty string is rejected; whitespace-only input goes on to the
                // pattern check, which must match the whole text because Regex.matches is used
                // rather than a substring search.
                if (textPhone.text.toString() == "") {
                    Toast.makeText(this@RegisterActivity, "Nomor Handphone tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (!android.util.Patterns.PHONE.toRegex().matches(textPhone.text.toString())) {
                    Toast.makeText(this@RegisterActivity, "Nomor Handphone tidak valid", Toast.LENGTH_LONG).show()
                    return
                }
                
                sendLogin(textPhone.text.toString())
            }
        })
    }
    
    fun sendLogin(phone: String) {
        var json = JsonObject()
        // Request signature: SHA-1 of the salt followed by the phone number
        json.addProperty("secretkey", sha1(SALT_KEY + phone))
        json.addProperty("appid", "YOUR_APP_ID")
        json.addProperty("rider_phone", phone)
        
        // Retrofit runs this call off the main thread and delivers both callbacks on the main
        // thread, so the toasts and navigation below run on the UI thread.
        ApiClient.getClient.riderLogin(json).enqueue(object : Callback<ApiLoginOtp> {
            override fun onResponse(call: Call<ApiLoginOtp>, response: Response<ApiLoginOtp>?) {
                // Success needs both HTTP 200 and a non-null expiry; a 200 reply whose body or
                // expiry is null matches neither branch, so the user stays here with no message.
                if (response != null && response.code() == 200) {
                    val expiry = response.body()?.expiry
                    if (expiry != null) {
                        otp_expiry = expiry
                        
                        val intent = Intent(this@RegisterActivity, AuthenticationActivity::class.java)
                        intent.putExtra("phone", phone)
                        this@RegisterActivity.startActivity(intent)
                        this@RegisterActivity.finish()
                    }
                }
                else {
                    Log.d("okh", response?.body().toString() + "")
                    
                    // A non-200 or null response blanks the stored rider_phone and rider_id before
                    // the toast.
                    sharedPref!!.edit().putString("rider_phone", "").apply()
                    sharedPref!!.edit().putString("rider_id", "").apply()
                    Toast.makeText(this@RegisterActivity, "Email atau Password salah", Toast.LENGTH_LONG).show()
                }
            }
            
            // Reached for transport errors such as no connection; error status codes arrive in
            // onResponse instead.
            override fun onFailure(call: Call<ApiLoginOtp>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@RegisterActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }
}
