/*
 * Implements the crop feature entry point by merging a per-call override config onto the feature's
 * base config and launching NewCropperActivity with the result. The caller's context info is
 * stored on the instance, and its issue id, content id and an optional input file path are copied
 * into the launch intent. Every merged config value travels as a separate intent extra under the
 * keys in the companion object. Nothing is launched when the given context is not an Activity.
 */
package com.valtalia.enews.ncropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.valtalia.enews.cropper.CropActivity
import com.valtalia.enews.features.CropFeatureConfig
import com.valtalia.enews.features.ICropFeature
import com.valtalia.enews.features.SdkContextInfo

class CropFeatureImpl(
    override var sdkContextInfo: SdkContextInfo? = null,
    override var featureBaseConfig: CropFeatureConfig = CropFeatureConfig()
) : ICropFeature {

    /**
     * Adds no behaviour of its own and only runs the interface's default flow.
     */
    override fun startFeatureFlow(context: Context, sdkContextInfo: SdkContextInfo) {
        super<ICropFeature>.startFeatureFlow(context, sdkContextInfo)
    }

    /**
     * A null override returns the base unchanged; otherwise each of the ten listed fields comes
     * from the override, so a non-null override replaces all of them at once rather than only the
     * ones it differs in, and only fields not listed keep their base values.
     */
    private fun merged(baseConfig: CropFeatureConfig, overrideConfig: CropFeatureConfig?) = overrideConfig?.let {
        baseConfig.copy(allowShare = overrideConfig.allowShare,
            allowRotate = overrideConfig.allowRotate,
            enforcePortrait = overrideConfig.enforcePortrait,
            initialSelectionMarginPct = overrideConfig.initialSelectionMarginPct,
            maxZoom = overrideConfig.maxZoom,
            selectionStrokeColor = overrideConfig.selectionStrokeColor,
            selectionStrokeWidth = overrideConfig.selectionStrokeWidth,
            selectionOuterColor = overrideConfig.selectionOuterColor,
            drawSelectionGridLines = overrideConfig.drawSelectionGridLines,
            drawCornerResizingArrows = overrideConfig.drawCornerResizingArrows)
    } ?: baseConfig

    /**
     * The context info is stored before the Activity check, so it is kept even when no activity is
     * launched.
     */
    override fun launchCropperActivity(context: Context, sdkContextInfo: SdkContextInfo, overrideConfig: CropFeatureConfig?) {
        this.sdkContextInfo = sdkContextInfo
        val finalConfig = merged(featureBaseConfig, overrideConfig)
        val cropIntent = Intent()
        (context as? Activity)?.let {
            cropIntent.setClass(context, NewCropperActivity::class.java)
            // The issue id and content id are added only when non-null, so the receiver has to
            // handle their absence.
            sdkContextInfo.issueId?.let { cropIntent.putExtra(CropActivity.ISSUE_ID_KEY, it) }
            sdkContextInfo.contentId?.let { cropIntent.putExtra(CropActivity.PARENT_CONTENT_ID_KEY, it) }
            // Only the "input_file_path" entry of extraInfo is forwarded, under the same key.
            sdkContextInfo.extraInfo?.let {
                it["input_file_path"]?.run {
                    cropIntent.putExtra("input_file_path", this)
                }
            }

            // Each config value is passed individually rather than as one object.
            cropIntent.putExtra(EXTRA_ALLOW_SHARE, finalConfig.allowShare)
            cropIntent.putExtra(EXTRA_ALLOW_ROTATE, finalConfig.allowRotate)
            cropIntent.putExtra(EXTRA_ENFORCE_PORTRAIT, finalConfig.enforcePortrait)
            cropIntent.putExtra(EXTRA_INITIAL_MARGIN_PCT, finalConfig.initialSelectionMarginPct)
            cropIntent.putExtra(EXTRA_MAX_ZOOM, finalConfig.maxZoom)
            cropIntent.putExtra(EXTRA_SELECTION_STROKE_COLOR, finalConfig.selectionStrokeColor)
            cropIntent.putExtra(EXTRA_SELECTION_OUTER_COLOR, finalConfig.selectionOuterColor)
            cropIntent.putExtra(EXTRA_SELECTION_STROKE_WIDTH, finalConfig.selectionStrokeWidth)
            cropIntent.putExtra(EXTRA_DRAW_GRID_LINES, finalConfig.drawSelectionGridLines)
            cropIntent.putExtra(EXTRA_DRAW_CORNER_ARROWS, finalConfig.drawCornerResizingArrows)

            // Started from the Activity itself, so no new-task flag is needed on the intent.
            it.startActivity(cropIntent)
        }
    }

    /**
     * Intent extra keys under which launchCropperActivity stores each merged config value.
     */
    companion object {
        const val EXTRA_ALLOW_SHARE = "crop_extra_allow_share"
        const val EXTRA_ALLOW_ROTATE = "crop_extra_allow_rotate"
        const val EXTRA_ENFORCE_PORTRAIT = "crop_extra_enforce_portrait"
        const val EXTRA_INITIAL_MARGIN_PCT = "crop_extra_initial_margin_pct"
        const val EXTRA_MAX_ZOOM = "crop_extra_max_zoom"
        const val EXTRA_SELECTION_STROKE_COLOR = "crop_extra_selection_stroke_color"
        const val EXTRA_SELECTION_OUTER_COLOR = "crop_extra_selection_outer_color"
        const val EXTRA_SELECTION_STROKE_WIDTH = "crop_extra_selection_stroke_width"
        const val EXTRA_DRAW_GRID_LINES = "crop_extra_draw_selection_grid_lines"
        const val EXTRA_DRAW_CORNER_ARROWS = "crop_extra_draw_corner_resizing_arrows"
    }

}
