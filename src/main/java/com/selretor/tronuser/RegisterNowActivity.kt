/*
 * Collects email, password, first and last name, phone and an optional referral code, checks them
 * on the device, and then signs the rider up through two chained network calls. sendRegister posts
 * a signed JSON body. When the body reports status "200", it calls sendLogin with the same phone.
 * That call requests a login code, and an HTTP 200 reply with an expiry stores it in otp_expiry
 * and replaces this screen with AuthenticationActivity. A failure at either step ends in a toast
 * and leaves the form filled in for another try.
 */
package com.selretor.tronuser

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.AuthenticationActivity
import com.selretor.tronuser.Model.ApiLoginOtp
import com.selretor.tronuser.Model.ApiRegister

import kotlinx.android.synthetic.main.activity_register.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterNowActivity : AppCompatActivity() {
    var sharedPref: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        
        // Private preferences; the registration error branch blanks stored fields through this
        // reference.
        sharedPref = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        
        tvShowPassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The toggle reads its state from the label text itself: the show label makes the
                // field plain text, and any other label masks it, so the first tap masks the field
                // if the layout starts with a different label.
                if (tvShowPassword.text == "Tampilkan Password") {
                    // TYPE_CLASS_TEXT without the password variation shows the characters; the
                    // else branch adds TYPE_TEXT_VARIATION_PASSWORD back to mask them.
                    textPassword.inputType = InputType.TYPE_CLASS_TEXT
                    tvShowPassword.text = "Sembunyikan Password"
                }
                else {
                    textPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    tvShowPassword.text = "Tampilkan Password"
                }
            }
        })
        
        skLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@RegisterNowActivity, WebActivity::class.java)
                intent.putExtra("name", "Syarat dan Ketentuan")
                intent.putExtra("url", "https://app.example/pages/terms.php")
                this@RegisterNowActivity.startActivity(intent)
            }
        })
        
        btnRegister.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Checks run in order and stop at the first failure, so each tap shows at most one
                // toast; emptiness is tested before the email pattern, so an empty address gets
                // the empty-field message rather than the invalid one.
                if (textEmail.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Email tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (textPassword.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Password tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (!android.util.Patterns.EMAIL_ADDRESS.toRegex().matches(textEmail.text.toString())) {
                    Toast.makeText(this@RegisterNowActivity, "Email tidak valid", Toast.LENGTH_LONG).show()
                    return
                }
                else if (textFirstName.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Nama Depan tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (textLastName.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Nama Belakang tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (textPhone.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Telpon tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                else if (textPassword.text.toString() == "") {
                    Toast.makeText(this@RegisterNowActivity, "Password tidak boleh kosong", Toast.LENGTH_LONG).show()
                    return
                }
                
                // The referral field is never checked, so an empty string is sent as
                // upline_ref_code when none is entered.
                sendRegister(textEmail.text.toString(), textPhone.text.toString(), textFirstName.text.toString(), textLastName.text.toString(), textPassword.text.toString(), textReferral.text.toString())
            }
        })
    }
    
    fun sendRegister(email: String, phone: String, nameFirst: String, nameLast: String, password :String, upline :String) {
        var json = JsonObject()
        // Request signature: SHA-1 of the salt followed by email and phone number
        json.addProperty("secretkey", sha1(SALT_KEY + email + phone))
        json.addProperty("appID", "YOUR_APP_ID")
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_email", email)
        json.addProperty("rider_phone_number", phone)
        json.addProperty("rider_first_name", nameFirst)
        json.addProperty("rider_last_name", nameLast)
        json.addProperty("upline_ref_code", upline)
        json.addProperty("rider_password", password)
        
        ApiClient.getClient.riderRegister(json).enqueue(object : Callback<ApiRegister> {
            override fun onResponse(call: Call<ApiRegister>, response: Response<ApiRegister>?) {
                // Success is judged by the status field inside the body, compared as the string
                // "200", not by the HTTP code; a missing body gives a null status and takes the
                // error branch.
                if (response!!.body()?.status == "200") {
                    // Registration does not sign the user in by itself; the same phone is sent
                    // straight to the login endpoint to get the code.
                    sendLogin(phone)
                }
                else {
                    Log.d("okh", response.body().toString())
                    
                    // On a rejected registration the stored rider_email and rider_id are blanked
                    // before the toast.
                    sharedPref!!.edit().putString("rider_email", "").apply()
                    sharedPref!!.edit().putString("rider_id", "").apply()
                    Toast.makeText(this@RegisterNowActivity, "Email atau telpon sudah dipakai", Toast.LENGTH_LONG).show()
                }
            }
            
            override fun onFailure(call: Call<ApiRegister>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@RegisterNowActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }
    
    /**
     * Sends the same request as RegisterActivity.sendLogin: secretkey is the SHA-1 of the salt
     * followed by the phone alone.
     */
    fun sendLogin(phone: String) {
        var json = JsonObject()
        json.addProperty("secretkey", sha1(SALT_KEY + phone))
        json.addProperty("appid", "YOUR_APP_ID")
        json.addProperty("rider_phone", phone)
        
        ApiClient.getClient.riderLogin(json).enqueue(object : Callback<ApiLoginOtp> {
            override fun onResponse(call: Call<ApiLoginOtp>, response: Response<ApiLoginOtp>?) {
                // As in RegisterActivity, a 200 reply without an expiry does nothing visible.
                // Unlike that version, this error branch leaves SharedPreferences untouched.
                if (response != null && response.code() == 200) {
                    val expiry = response.body()?.expiry
                    if (expiry != null) {
                        otp_expiry = expiry

                        val intent = Intent(this@RegisterNowActivity, AuthenticationActivity::class.java)
                        intent.putExtra("phone", phone)
                        this@RegisterNowActivity.startActivity(intent)
                        // Finishing drops the registration form, so back from authentication does
                        // not return to it.
                        this@RegisterNowActivity.finish()
                    }
                }
                else {
                    Log.d("okh", response?.body().toString() + "")
                    Toast.makeText(this@RegisterNowActivity, "Nomor handphone salah / Tidak terdaftar", Toast.LENGTH_LONG).show()
                }
            }
            
            // Reached for transport errors only; a failure here comes after a successful
            // registration, so retrying the form would register the same email and phone again.
            override fun onFailure(call: Call<ApiLoginOtp>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@RegisterNowActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }
}
