package com.pelbevan.thehindu.android.app

import android.content.Context
import com.androidnetworking.AndroidNetworking
import com.pelbevan.thehindu.android.app.utils.AmazonPollyTTS
import com.pelbevan.thehindu.android.app.utils.DigitalTTS
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.features.internal.FeaturesController
import com.valtalia.enews.ncropper.CropFeatureImpl
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.FileManager

/**
 * The app's process-wide start-up, named in the manifest. Kotlin reaches the running instance as
 * Application.getInstance() / Application.context, Java as Application.Companion.getInstance().
 */
class Application : android.app.Application() {

    companion object {
        private lateinit var instance: Application

        /** The application context; set before anything else in onCreate. */
        lateinit var context: Context
            private set

        fun getInstance(): Application = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = this

        // The network layer, the SDK's settings, files and strings, and the audience-data
        // credentials: nothing else initialises them.
        AndroidNetworking.initialize(this)
        CCISettingsManager.init(this)
        FileManager.getInstance().initialize(this)
        CCIeNewsAndroidResourceManager.getInstance().init(this)
        CxenseConfig.init()

        // The SDK's plug-ins (read-aloud engines, sharing, interstitials) are set up once here,
        // after they have been added with ExternalLibServiceHandler.addService.
        ExternalLibServiceHandler.addService(DigitalTTS())
        ExternalLibServiceHandler.addService(AmazonPollyTTS())
        ExternalLibServiceHandler.initialize(this)

        // The SDK's features (the page crop) are registered for the reader to start.
        FeaturesController.INSTANCE.registerFeature(CropFeatureImpl())
    }
}
