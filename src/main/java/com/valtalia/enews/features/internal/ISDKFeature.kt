package com.valtalia.enews.features.internal

import android.content.Context
import com.valtalia.enews.features.SdkContextInfo

/**
 * A feature of the SDK that the host registers with FeaturesController and starts with the
 * context (issue, content, extra values) it concerns.
 */
interface ISDKFeature {
    var sdkContextInfo: SdkContextInfo?

    fun startFeatureFlow(context: Context, sdkContextInfo: SdkContextInfo)
}
