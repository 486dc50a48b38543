/*
 * Shows a profile form prefilled from the rider's top-level user values, checks it locally, and
 * posts the changes to the server. On a click the fields are checked in order: email not empty,
 * email format, first name, last name, then phone. The first failing check stops the click with a
 * toast. sendUpdate builds a JSON body with a hashed key and the session, and only when the server
 * returns status "200" does it store the new values in shared preferences and the globals and
 * close the screen. Other statuses and network errors change nothing and show a toast.
 */
package com.selretor.tronuser

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiStatus
import kotlinx.android.synthetic.main.activity_profile_edit.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        initToolbar()

        // Prefill from the same top-level values that sendUpdate overwrites on success.
        textEmail.setText(user_email)
        textFirstName.setText(user_first_name)
        textLastName.setText(user_last_name)
        textPhone.setText(user_phone)

        btnRegister.setOnClickListener {
            // Checks stop at the first failing field; an empty email is caught before the format
            // check, so only one toast ever shows per click.
            if (textEmail.text.toString() == "") {
                Toast.makeText(this,"Email tidak boleh kosong",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            else if (Patterns.EMAIL_ADDRESS.toRegex().matches(textEmail.text.toString()).not()) {
                Toast.makeText(this,"Email tidak valid",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            else if (textFirstName.text.toString() == "") {
                Toast.makeText(this,"Nama Depan tidak boleh kosong",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            else if (textLastName.text.toString() == "") {
                Toast.makeText(this,"Nama Belakang tidak boleh kosong",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            else if (textPhone.text.toString() == "") {
                Toast.makeText(this,"Telpon tidak boleh kosong",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // All checks passed; values are sent exactly as typed, without trimming.
            sendUpdate(textEmail.text.toString(), textPhone.text.toString(), textFirstName.text.toString(), textLastName.text.toString())
        }
    }

    private fun initToolbar(){
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // The non-null assertions rely on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.title = "Edit Profile"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // colour the status bar with the primary dark colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow starts ProfileActivity explicitly and finishes this one; the super call
        // still runs afterwards.
        if (id == android.R.id.home) {
            val i = Intent(this, ProfileActivity::class.java)
            startActivity(i)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun sendUpdate(email:String, phone:String, nameFirst:String, nameLast:String) {
        val jsonRegister = JsonObject()
        jsonRegister.addProperty("secretkey", sha1(SALT_KEY + email + phone))
        jsonRegister.addProperty("appid","YOUR_APP_ID")
        // The rider id and session tell the server whose profile is being changed.
        jsonRegister.addProperty("rider_id", user_id)
        jsonRegister.addProperty("rider_session", user_session)
        jsonRegister.addProperty("rider_email", email)
        jsonRegister.addProperty("rider_phone_number", phone)
        jsonRegister.addProperty("rider_first_name", nameFirst)
        jsonRegister.addProperty("rider_last_name", nameLast)

        // enqueue runs the request asynchronously, and Retrofit delivers callbacks on the main
        // thread on Android, so toasts and finish are allowed there.
        val call = ApiClient.getClient.riderEditProfile(jsonRegister)
        call.enqueue(object : Callback<ApiStatus> {
            override fun onResponse(call: Call<ApiStatus>?, response: Response<ApiStatus>?) {

                // response is forced non-null; a missing or unparsable body gives a null status,
                // which falls to the error branch.
                if (response!!.body()?.status == "200") {
                    // Mode 0 is private to the app; each field is written with its own separate
                    // apply.
                    val pref = getSharedPreferences(PREFS_FILENAME, 0)
                    pref.edit().putString("rider_email", email).apply()
                    pref.edit().putString("rider_phone_number", phone).apply()
                    pref.edit().putString("rider_first_name", nameFirst).apply()
                    pref.edit().putString("rider_last_name", nameLast).apply()
                    user_email = email
                    user_phone = phone
                    // The display name is rebuilt as first and last name joined by one space; for
                    // example, Ana and Putri become "Ana Putri".
                    user_name = "$nameFirst $nameLast"
                    // The screen closes only on success, so on any failure the form stays open for
                    // a retry.
                    finish()
                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@EditProfileActivity, "Server Bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            // On a transport failure nothing is stored and the form stays open.
            override fun onFailure(call: Call<ApiStatus>?, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@EditProfileActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }
}
