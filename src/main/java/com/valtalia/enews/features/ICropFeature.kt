/*
 * Defines the crop feature: a mutable base config, constants for the cropped image file and input
 * path key, and a default start flow.
 */
package com.valtalia.enews.features

import android.content.Context
import com.valtalia.enews.features.internal.ISDKFeature

interface ICropFeature : ISDKFeature {

    companion object {
        const val DEFAULT_CROPPED_IMAGE_EXTENSION = ".png"
        const val TEMP_CROPPED_IMAGE_FILE_NAME = "temp_cropped_image"
        const val INPUT_FILE_PATH_KEY = "input_file_path"
    }

    var featureBaseConfig: CropFeatureConfig
    fun launchCropperActivity(
        context: Context,
        sdkContextInfo: SdkContextInfo,
        overrideConfig: CropFeatureConfig? = null
    )

    /**
     * Stores the given context info on the feature first, then launches the cropper with no
     * override config.
     */
    override fun startFeatureFlow(context: Context, sdkContextInfo: SdkContextInfo) {
        this.sdkContextInfo = sdkContextInfo
        launchCropperActivity(context, sdkContextInfo, null)
    }
}
