/*
 * Immutable settings for the crop screen: sharing, rotation, portrait lock, starting selection
 * margin, zoom limit, and how the selection outline, outer area, grid lines and corner arrows are
 * drawn.
 */
package com.valtalia.enews.features

import android.graphics.Color

data class CropFeatureConfig(
    val allowShare: Boolean = true,
    val allowRotate: Boolean = false,
    val enforcePortrait: Boolean = true,
    val initialSelectionMarginPct: Float = 0.1f,
    val maxZoom: Float = 8f,
    val selectionStrokeColor: Int = Color.WHITE,
    val selectionStrokeWidth: Int = 10,
    val selectionOuterColor: Int = Color.parseColor("#66000000"),
    val drawSelectionGridLines: Boolean = true,
    val drawCornerResizingArrows: Boolean = false,
)
