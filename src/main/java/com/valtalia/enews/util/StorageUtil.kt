/*
 * Builds human-readable diagnostic strings about storage access. One string reports whether the
 * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions are currently granted, checked
 * through ContextCompat and joined into one line. Another reports the external storage state and
 * whether that storage is removable.
 */
package com.valtalia.enews.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment

import androidx.core.content.ContextCompat

object StorageUtil {

    fun hasStorageReadPermission(context: Context): Boolean {
        // This reflects only the current grant state and never asks the user for the permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun hasStorageWritePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun storageReadPermissionInfo(context: Context): String {
        return "Has read permission : ${hasStorageReadPermission(context)}"
    }

    fun storageWritePermissionInfo(context: Context): String {
        return "Has write permission : ${hasStorageWritePermission(context)}"
    }

    fun storagePermissionInfo(context: Context): String =
        "${storageReadPermissionInfo(context)}, ${storageWritePermissionInfo(context)}"

    /**
     * Returns two lines joined with the platform line separator.
     */
    fun externalStorageInfo(): String {
        return "Storage state : ${Environment.getExternalStorageState()}" +
                System.lineSeparator() +
                "Is removeable : ${Environment.isExternalStorageRemovable()}"
    }

}
