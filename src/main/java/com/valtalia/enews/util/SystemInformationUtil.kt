package com.valtalia.enews.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.valtalia.enews.reading_history.EnvironmentInformation

object SystemInformationUtil {

    /**
     * Describes where an event happens: platform "Android <release>", the current orientation
     * ("portrait", "landscape" or "undefined") and the current time stamp.
     */
    @JvmStatic
    fun getEnvironmentInformation(context: Context): EnvironmentInformation {
        val orientation = when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "undefined"
        }
        return EnvironmentInformation("Android " + Build.VERSION.RELEASE, orientation, TimeUtil.currentTimeStamp)
    }
}
