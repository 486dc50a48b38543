/*
 * Runs the launch sequence: it loads the saved rider fields into the user_* variables, gets a
 * fresh rider session, checks the app version, and then opens MainActivity. Control moves through
 * chained async callbacks: onCreate calls getSession, a successful session calls checkVersion, and
 * a successful version check either opens MainActivity at once or goes through waitHandle.
 * waitHandle needs the fine-location permission before it schedules the timed splash images and
 * the hand-off to MainActivity. A failure at any step ends the activity, after a toast or a
 * dialog.
 */
package com.selretor.tronuser

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiSession
import com.selretor.tronuser.Model.ApiStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before getSession runs, so the network callbacks can always write to
     * it.
     */
    lateinit var sharedPref: SharedPreferences
    /**
     * Tags the location permission request so onRequestPermissionsResult reacts only to this
     * request's result.
     */
    val LOCATION_REQUEST_CODE=701
    /**
     * Holds the delayed splash steps posted by waitHandle; onDestroy clears them.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = getSharedPreferences(PREFS_FILENAME, 0)
        // Each missing key falls back to "", so a first launch sees empty strings rather than
        // nulls.
        user_session= sharedPref.getString("rider_session", "")
        user_email = sharedPref.getString("rider_email", "")
        user_id = sharedPref.getString("rider_id", "")
        user_phone = sharedPref.getString("rider_phone_number", "")
        // Joined with a single space, so first "Ana" and last "" give "Ana ", and two empty names
        // give " ".
        user_name = sharedPref.getString("rider_first_name", "")+" "+
                sharedPref.getString("rider_last_name", "")
        user_first_name= sharedPref.getString("rider_first_name", "")
        user_last_name= sharedPref.getString("rider_last_name", "")
        user_order_id= sharedPref.getString("order_id", "")

        // The request starts before the layout is set, but its callbacks run later on the main
        // thread, after onCreate has returned and the layout exists.
        getSession()
        Log.d("okh", "TESTTT")
        Log.d("okh", user_email)



        setContentView(R.layout.activity_splash)

    }

    fun waitHandle(){

        // When the permission is missing, the timed sequence is not scheduled here; the answer
        // arrives in onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing, request it
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_REQUEST_CODE)
        }
        else{

            // All three delays count from the same moment: ic_splash2 appears at 2000 ms and
            // ic_splash3 at 3000 ms, so the second image shows for 1 s and the third for 2 s
            // before the 5000 ms hand-off.
            handler.postDelayed(
                    {
                        val imageView: ImageView = findViewById<View>(R.id.imageSplash) as ImageView
                        imageView.setImageResource(R.drawable.ic_splash2)},
                    2000
            )
            handler.postDelayed(
                    {
                        val imageView: ImageView = findViewById<View>(R.id.imageSplash) as ImageView
                        imageView.setImageResource(R.drawable.ic_splash3)},
                    3000
            )
            handler.postDelayed(
                    {
                        startActivity(Intent(this, MainActivity::class.java))


                        // Finishing removes the splash from the back stack, so Back in
                        // MainActivity does not return here.
                        finish()
                    },
                    5000)
        }



    }
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode==LOCATION_REQUEST_CODE){
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // The permission is now granted, so waitHandle takes its else branch and starts
                // the timed images.
                waitHandle()
            } else {
                // klo gk di ijinin, user diberitahu minta ijin
                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setTitle("Membutuhkan Akses")
                alertBuilder.setMessage("Aplikasi membutuhkan beberapa akses untuk dapat berjalan")
                // waitHandle finds the permission still missing and asks again, so the prompt
                // repeats until the user grants it or picks the negative button.
                alertBuilder.setPositiveButton("Ijinkan") { di, i ->
                    waitHandle()
                }
                alertBuilder.setNegativeButton("Tolak") { di, i ->
                    finish()
                }
                alertBuilder.create().show()


            }
        }
    }
    override fun onDestroy() {
        // Drops every pending post, so a late image swap or MainActivity launch cannot run after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Requests a rider session for the app ID. On a "sukses" status it saves the session and goes
     * on to checkVersion; on any other status, or on a network failure, it closes the splash.
     */
    fun getSession(){
        var json = JsonObject().apply {
            addProperty("appID", "YOUR_APP_ID")
        }
        ApiClient.getClient.riderSession(json).enqueue(object : Callback<ApiSession> {
            override fun onFailure(call: Call<ApiSession>, t:  Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@SplashActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
                finish()
            }

            override fun onResponse(call: Call<ApiSession>?, response: Response<ApiSession>?) {

                // A null body makes status null, and the nullable equals then returns false, so a
                // missing body takes the else branch.
                if(response!!.body()?.status.equals("sukses")){
                    // The session goes into the preferences, for the next launch's onCreate, and
                    // into user_session, for the requests made in this run.
                    sharedPref.edit().putString("rider_session", response.body()!!.rider_session).apply()
                    user_session = response.body()!!.rider_session
                    Log.d("okh", "rider session updated")
                    checkVersion()
                }
                else{
                    Log.d("okh", response.body().toString())
                    // Clearing the stored session stops the next launch from loading a session the
                    // server just refused.
                    sharedPref.edit().putString("rider_session", "").apply()
                    Toast.makeText(this@SplashActivity, "Server bermasalah", Toast.LENGTH_LONG).show()
                    finish()
                }


            }

        })
    }
    /**
     * Sends the app ID, version 11 and a hashed key to the server. A "sukses" status lets the app
     * continue; any other status shows the server's message in a dialog whose button closes the
     * splash.
     */
    fun checkVersion(){
        var json = JsonObject().apply {
            addProperty("appID", "YOUR_APP_ID")
            addProperty("version", 11)
            addProperty("secretkey", sha1("YOUR_SECRET_KEY"))
        }
        ApiClient.getClient.riderCheckVersion(json).enqueue(object : Callback<ApiStatus> {
            override fun onFailure(call: Call<ApiStatus>, t:  Throwable?) {
                val alertBuilder = AlertDialog.Builder(this@SplashActivity)
                alertBuilder.setTitle("Internet Bermasalah")
                alertBuilder.setMessage("Aplikasi membutuhkan akses internet")
                alertBuilder.setNegativeButton("OK") { di, i ->
                    finish()
                }
                alertBuilder.create().show()
            }

            override fun onResponse(call: Call<ApiStatus>?, response: Response<ApiStatus>?) {

                if(response!!.body()?.status.equals("sukses")){
                    // A rider with no saved phone goes through the permission check and the timed
                    // splash; a rider with a phone opens MainActivity at once and skips both.
                    if(user_phone.equals("")){
                        waitHandle()

                    }
                    else{
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }

                }
                else{
                    val alertBuilder = AlertDialog.Builder(this@SplashActivity)
                    alertBuilder.setTitle("Versi Tidak sama")
                    // The dialog text comes from the server's message field and is empty if the
                    // body is null.
                    alertBuilder.setMessage(response.body()?.message)
                    alertBuilder.setNegativeButton("Update Sekarang") { di, i ->
                        finish()
                    }
                    alertBuilder.create().show()
                }


            }

        })
    }


}
