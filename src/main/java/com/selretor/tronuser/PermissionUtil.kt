/*
 * Asks the user for a single runtime permission only when it is not already granted, with request
 * code 101.
 */
package com.selretor.tronuser

import android.content.Context
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {
    fun checkPermission(context: Context, permissionCode: String) {
        if (ContextCompat.checkSelfPermission(context, permissionCode) != PackageManager.PERMISSION_GRANTED) {
            // The context must be an AppCompatActivity or the cast throws; the answer arrives in
            // that activity's onRequestPermissionsResult with code 101.
            ActivityCompat.requestPermissions(
                context as AppCompatActivity,
                arrayOf<String>(permissionCode),
                101
            )
        }
    }
}
