/*
 * Shows the signed-in rider's profile screen and lets the rider change the profile photo, open
 * info pages, go to other screens or log out. onCreate wires the click handlers, shows the cached
 * top-level user values at once, then starts two asynchronous requests that refresh those values
 * and the bonus count. Picking a photo goes from pickFromGallery to onActivityResult, then
 * encodeTobase64, then uploadPhotoProfile, and a successful upload calls getProfile again to
 * reload the picture. All three requests sign their JSON body the same way, from the shared
 * user_session and user_id values.
 */
package com.selretor.tronuser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiBonusCount
import com.selretor.tronuser.Model.ApiProfile
import com.selretor.tronuser.Model.ApiUpload
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_profile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {
    /**
     * Request code passed to startActivityForResult; onActivityResult handles a result only when
     * its requestCode equals this value.
     */
    val GALLERY_REQUEST_CODE = 741


    /**
     * Shared by both bottom navigation views. Home, history and message return false, so the
     * tapped item is not marked as selected while this activity finishes. Only the account item
     * returns true, because this screen is the account page.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                finish()
            }
            R.id.navigation_history -> {
                startActivity(Intent(this@ProfileActivity, HistoryActivity::class.java))
                finish()
            }
            R.id.navigation_message -> {
                startActivity(Intent(this@ProfileActivity, MessageActivity::class.java))
                finish()
            }
            R.id.navigation_account -> return@OnNavigationItemSelectedListener true
        }
        false
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initToolbar()


        // The three info links open WebActivity, which receives the page title under the "name"
        // extra and the address under the "url" extra.
        tvContact.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Kontak")
                intent.putExtra("url", "https://portal.example/pages/kontak.php")
                startActivity(intent)

            }
        })

        tvPrivasi.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Privasi")
                intent.putExtra("url", "https://portal.example/pages/kebijakanprivasi.php")
                startActivity(intent)

            }
        })

        tvSK.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Syarat dan Ketentuan")
                intent.putExtra("url", "https://portal.example/pages/syarat.php")
                startActivity(intent)

            }
        })

        // Hands an ACTION_VIEW intent for the link to whatever app on the device handles it.
        tvRating.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.setData(Uri.parse("http://bit.ly/example-link"))
                startActivity(marketIntent)

            }
        })

        // The screens opened from here finish this activity, so pressing back in them does not
        // return to the profile screen.
        tvCodePromo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ProfileActivity, VoucherActivity::class.java))
                finish()
            }
        })

        btnShareFriend.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                startActivity(Intent(this@ProfileActivity, ShareActivity::class.java))
                finish()

            }
        })

        profile_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pickFromGallery();
            }
        })

        tvEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ProfileActivity, EditProfileActivity::class.java))
                finish()
            }
        })

        // Logout writes an empty string to each stored rider key rather than removing the key.
        // Each write is its own apply() call.
        textLogout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val prefs: SharedPreferences = getSharedPreferences(PREFS_FILENAME, 0)
                prefs.edit().putString("rider_phone_number", "").apply()
                prefs.edit().putString("rider_email", "").apply()
                prefs.edit().putString("rider_id", "").apply()
                prefs.edit().putString("last_state", "").apply()
                prefs.edit().putString("order_id", "").apply()
                prefs.edit().putString("rider_session", "").apply()
                prefs.edit().putString("rider_first_name", "").apply()
                prefs.edit().putString("rider_last_name", "").apply()

                // finishAffinity closes this activity and the ones below it in the task, so
                // SplashActivity is the only screen left.
                startActivity(Intent(this@ProfileActivity, SplashActivity::class.java))
                finishAffinity()
            }
        })

        // Both requests are only enqueued here and finish later. The lines below fill the views at
        // once from the cached globals, and getProfile overwrites those views when its response
        // arrives.
        getProfile()
        getBonusCounter()
        tvName.text = user_name
        tvPhone.text = user_phone
        tvEmail.text = user_email

        // An empty user_picture skips loading, so the layout's own image stays in place.
        if (user_picture != "") {
            // Both cache policies are turned off, so a photo replaced at the same URL is fetched
            // again instead of reused. A failed load shows ic_choosetron.
            Picasso.get().load(user_picture).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.ic_choosetron).into(profile_image)
        }


        paketron.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ProfileActivity, PakeTronActivity::class.java))
                finish()
            }
        })



        this.bottomnav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        this.bottomnav1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

    }

    /**
     * Non-null assertions hold because setSupportActionBar has just installed the toolbar from the
     * layout. The status bar colour is only set on Lollipop and later, where window.statusBarColor
     * exists.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.setTitle("Profil")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

    }

    @SuppressLint("Recycle")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results from other requests, or a cancelled pick, go straight to super. The chosen
        // image's Uri is read from data.data, and both it and data are asserted non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {

            var imageStream: InputStream? = null

            try {
                // Only FileNotFoundException is caught here. The finally block closes the stream
                // whether decoding and the upload call succeed or fail.
                imageStream = contentResolver.openInputStream(data!!.data!!)
                var selectedImage = BitmapFactory.decodeStream(imageStream)
                var encodedImage :String = encodeTobase64(selectedImage)

                uploadPhotoProfile(encodedImage);

            } catch (e: FileNotFoundException) {
                e.printStackTrace()

            } finally {
                imageStream?.close()
            }


        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes the screen, and the item is still passed to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun pickFromGallery() {

        var intent: Intent = Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        var mimeTypes: Array<String> = arrayOf("image/jpeg");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(intent, GALLERY_REQUEST_CODE)


    }

    /**
     * Compresses the bitmap to JPEG at quality 90 and Base64-encodes the bytes. Base64.DEFAULT
     * breaks the output into lines, so the string contains newline characters.
     */
    fun encodeTobase64(image: Bitmap): String {
        var baos: ByteArrayOutputStream = ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        var b: ByteArray = baos.toByteArray();
        var temp: String = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", temp);
        return temp;
    }

    /**
     * Loads the rider's details and stores them in the shared top-level user variables that other
     * screens read. On status "200" it builds user_name as first name, a space, then last name,
     * for example "Ana" and "Putri" give "Ana Putri".
     */
    fun getProfile() {
        var json: JsonObject = JsonObject()
        // The signature is sha1 of SALT_KEY, user_session and user_id joined in that order, for
        // example session "s1" and id "42" give sha1(SALT_KEY + "s142"). getBonusCounter and
        // uploadPhotoProfile build the same value.
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appID", "YOUR_APP_ID")
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_id", user_id)

        ApiClient.getClient.riderProfile(json).enqueue(object : Callback<ApiProfile> {
            override fun onResponse(call: Call<ApiProfile>, response: Response<ApiProfile>) {
                // A null body makes the safe call yield null, which is not "200", so it falls to
                // the else branch and logs "null".
                if (response.body()?.status == "200") {
                    user_email = response.body()!!.email
                    user_phone = response.body()!!.phone
                    user_first_name = response.body()!!.name_first
                    user_last_name = response.body()!!.name_last
                    user_name = response.body()!!.name_first + " " + response.body()!!.name_last
                    user_picture = response.body()!!.photoURL
                    Log.d("OKH", user_name)
                    tvName.text = user_name
                    tvPhone.text = user_phone
                    tvEmail.text = user_email
                    if (user_picture!="") {
                        Log.d("OKHH", user_picture)
                        Picasso.get().load(user_picture).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.ic_choosetron).into(profile_image)
                    }

                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@ProfileActivity, "Server Bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            // onFailure covers transport errors, such as no network. Server replies with another
            // status go to the else branch above with a different message.
            override fun onFailure(call: Call<ApiProfile>, t: Throwable) {
                Log.d("okh", t.message.toString())
                Toast.makeText(this@ProfileActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Shows the rider's remaining bonus. Success depends only on the status string, the same way
     * as in getProfile.
     */
    fun getBonusCounter() {
        var json: JsonObject = JsonObject()
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appID", "YOUR_APP_ID")
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_id", user_id)

        ApiClient.getClient.riderBonusCheck(json).enqueue(object : Callback<ApiBonusCount> {
            override fun onResponse(call: Call<ApiBonusCount>, response: Response<ApiBonusCount>) {
                if (response.body()?.status == "200") {
                    // remaining bonus = total earned minus used
                    tvTotalBonus.text = (response.body()!!.total - response.body()!!.usage).toString()
                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@ProfileActivity, "Server Bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiBonusCount>, t: Throwable) {
                Log.d("okh", t.message.toString())
                Toast.makeText(this@ProfileActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Takes the Base64 JPEG produced by encodeTobase64 and sends it as rider_photo, along with the
     * same signed fields as the other requests.
     */
    fun uploadPhotoProfile(data : String) {
        var json: JsonObject = JsonObject()
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appID", "YOUR_APP_ID")
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_id", user_id)
        json.addProperty("rider_photo", data)

        ApiClient.getClient.riderUploadPhoto(json).enqueue(object : Callback<ApiUpload> {
            override fun onResponse(call: Call<ApiUpload>, response: Response<ApiUpload>) {
                if (response.body()?.status == "200") {
                    Log.d("okhHH", response.body()!!.toString() )
                    // Fetching the profile again after a successful upload picks up the new
                    // photoURL and reloads profile_image with caching off.
                    getProfile()
                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(this@ProfileActivity, "Server Bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiUpload>, t: Throwable) {
                Log.d("okh", t.message.toString())
                Toast.makeText(this@ProfileActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }

        })
    }
}
