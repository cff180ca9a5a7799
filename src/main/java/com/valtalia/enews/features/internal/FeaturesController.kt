/*
 * Keeps one shared in-memory registry of features and finds them by type.
 */
package com.valtalia.enews.features.internal

internal enum class FeaturesController {
    INSTANCE;

    private val featureList = mutableListOf<ISDKFeature>()

    /**
     * Duplicates are not checked, so a feature can be added twice.
     */
    fun registerFeature(feature: ISDKFeature) {
        featureList.add(feature)
    }

    /**
     * Returns the earliest registered match, or null if none.
     */
    fun getFeatureOfType(typeClass: Class<*>): Any? {
        val feature = featureList.firstOrNull {
            typeClass.isAssignableFrom(it::class.java)
        }
        return feature
    }
}
