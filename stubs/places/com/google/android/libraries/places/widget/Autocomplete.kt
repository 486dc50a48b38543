// Stand-in for the Places SDK's autocomplete widget (see ../api/Places.kt): the app only reads an
// error's status back from a result intent.
package com.google.android.libraries.places.widget

import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

object Autocomplete {
    fun getStatusFromIntent(intent: Intent): Status = intent.getParcelableExtra("status") ?: Status(CommonStatusCodes.ERROR)
}

object AutocompleteActivity {
    const val RESULT_ERROR = 2
}
