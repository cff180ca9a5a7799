/*
 * Pins an activity to the orientation it currently shows, and later hands rotation back to the
 * user's preference. lockOrientation reads the display rotation and the configuration orientation
 * together to tell normal from reversed layouts. unlockOrientation overrides whatever lock was
 * set.
 */
package com.valtalia.enews.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.Surface
import android.view.WindowManager

object OrientationUtils {
  @JvmStatic
  fun lockOrientation(activity: Activity) {
    val actualOrientation = activity.resources.configuration.orientation
    val windowService = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // Rotation 0 or 90 maps to the normal portrait or landscape, and 180 or 270 maps to the
    // reversed ones. For example, portrait at rotation 180 locks upside-down portrait.
    when (windowService.defaultDisplay.rotation) {
      Surface.ROTATION_90, Surface.ROTATION_0 -> {
        // Any other orientation value leaves the requested orientation unchanged.
        when (actualOrientation) {
          Configuration.ORIENTATION_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          Configuration.ORIENTATION_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
      }

      Surface.ROTATION_180, Surface.ROTATION_270 -> {
        when (actualOrientation) {
          Configuration.ORIENTATION_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
          Configuration.ORIENTATION_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
      }
    }
  }

  @JvmStatic
  fun unlockOrientation(activity: Activity) {
    // USER lets the activity rotate again according to the user's rotation setting.
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
  }
}
