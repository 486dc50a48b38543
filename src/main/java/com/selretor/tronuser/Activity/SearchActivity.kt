/*
 * A place search screen built on the Google Places SDK. Each edit of the search field sends an
 * autocomplete request limited to country "ID", and each successful response replaces the rows in
 * the list. Tapping a row fetches the coordinates for that prediction's place ID, returns them as
 * "lat" and "lng" extras with RESULT_OK, and closes the screen. onCreate must call
 * Places.initialize before createClient and must attach the adapter before the first searchPlace
 * call, because the success callback writes into searchAdapter.
 */
package com.selretor.tronuser.Activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.selretor.tronuser.Activity.Adapter.SearchAdapter
import com.selretor.tronuser.R
import java.util.ArrayList

class SearchActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    private val TAG = "SearchActivity"
    private var query = ""
    private lateinit var searchAdapter : SearchAdapter
    /**
     * Holds the most recent predictions and is reassigned on every successful response. The rows
     * on screen come from the adapter's own contents, which are refreshed with clear and addAll.
     */
    private lateinit var listResult : List<AutocompletePrediction>
    private lateinit var lvResult : ListView
    private lateinit var placeClient : PlacesClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The setLokasiTujuan extra changes only the title; the search and the returned result are
        // the same either way.
        if(intent.getBooleanExtra("setLokasiTujuan",false))
            findViewById<TextView>(R.id.tvTitle).text = "Lokasi Tujuan"
        Places.initialize(applicationContext, resources.getString(R.string.MAPS_API_KEY))
        placeClient = Places.createClient(this)
        lvResult = findViewById(R.id.lvResult)
        findViewById<EditText>(R.id.etSearchForm).addTextChangedListener(object : TextWatcher{
            // This fires after every edit, so typing "abc" one character at a time sends three
            // separate requests.
            override fun afterTextChanged(editable: Editable?) { query = editable.toString();searchPlace(query) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The adapter is created with an empty list before the first search, so the success
        // callback always has an adapter to fill.
        listResult = ArrayList<AutocompletePrediction>()
        searchAdapter = SearchAdapter(listResult,this)
        lvResult.adapter = searchAdapter
        lvResult.onItemClickListener = this
        // The list is filled from a fixed query before the user types anything.
        searchPlace("Soreang")
    }

    fun searchPlace(text : String){
        // A new session token is created for each call, so every keystroke's request uses its own
        // session.
        val token = AutocompleteSessionToken.newInstance()
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountry("ID")
            .setSessionToken(token)
            .setQuery(text)
            .build()

        placeClient.findAutocompletePredictions(request).addOnSuccessListener(object : OnSuccessListener<FindAutocompletePredictionsResponse> {
            override fun onSuccess(response: FindAutocompletePredictionsResponse?) {
                listResult = response?.autocompletePredictions!!
                // The adapter is cleared before adding the new rows, so the list shows only the
                // latest response and not earlier results.
                searchAdapter.clear()
                searchAdapter.addAll(listResult)
                searchAdapter.notifyDataSetChanged()
                Log.i(TAG, "${listResult.size}")
            }
        }).addOnFailureListener { exception: Exception? ->
            if (exception is ApiException) {
                Log.e(TAG, exception.message.toString())
            } }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        Log.d(TAG,"Item selected : $pos")
        val itemSelected = searchAdapter.getItem(pos)
        // A null item at the tapped position sends no request.
        if (itemSelected != null) {
            // Both the name and the coordinates are requested, but only the coordinates are
            // returned to the caller.
            val placeFields = listOf(Place.Field.NAME, Place.Field.LAT_LNG)
            val request = FetchPlaceRequest.newInstance(itemSelected.placeId, placeFields)
            placeClient.fetchPlace(request)
                .addOnSuccessListener(object : OnSuccessListener<FetchPlaceResponse>{
                    override fun onSuccess(response: FetchPlaceResponse?) {
                        val returnIntent = Intent()
                        val latLng = response?.place?.latLng!!
                        // The coordinates are stored as Double extras, so the receiver must read
                        // them as doubles.
                        returnIntent.putExtra("lat",latLng.latitude)
                        returnIntent.putExtra("lng",latLng.longitude)
                        // The result is set before finish so the launching activity receives it
                        // when this one closes.
                        setResult(RESULT_OK,returnIntent)
                        finish()
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    // If the fetch fails, the screen stays open and no result is set, so the user
                    // can pick another row.
                    override fun onFailure(exception: Exception) {
                        if (exception is ApiException) {
                            Log.e(TAG, exception.message.toString());
                        }
                    }
                })
        }
    }
}
