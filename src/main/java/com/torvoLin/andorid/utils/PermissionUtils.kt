/*
 * Asks for RECORD_AUDIO at run time on Android M and newer when it is not yet granted. The request
 * uses code 101, so the activity's onRequestPermissionsResult receives the answer under that code.
 * Older versions grant the permission at install and skip the check.
 */
package com.torvoLin.andorid.utils

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.torvoLin.android.BaseActivity

class PermissionUtils {


    private val RECORD_REQUEST_CODE = 101

    fun handlePermissions(baseActivity: BaseActivity) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            val permission: Int = ContextCompat
                    .checkSelfPermission(baseActivity,
                            Manifest.permission.RECORD_AUDIO)

            if (permission != PackageManager.PERMISSION_GRANTED) {
                println("Permission to record denied")
                ActivityCompat.requestPermissions(baseActivity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        RECORD_REQUEST_CODE)
            }
        }
    }


}
