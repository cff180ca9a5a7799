/*
 * Reports whether the section tab font named in the embed-kit settings exists as a .ttf file in
 * the app's assets/fonts folder. The file name argument only decides whether the lookup runs. The
 * match itself compares each asset name with the settings value, and the loop stops at the first
 * equal name.
 */
package com.valtalia.enews.manager

import android.content.Context
import android.util.Log

import com.valtalia.enews.settings.CCISettingsManager

import java.io.IOException

enum class CCICustomFontManager {
    INSTANCE;

    private val VALID_FONT_EXTENSION = ".ttf"

    fun isValidCustomSectionFont(pContext: Context, pCustomSectionFontFileName: String?): Boolean {
        var hasValidCustomFont = false

        // A null, empty or "none" name skips the asset lookup and returns false.
        if (pCustomSectionFontFileName != null && pCustomSectionFontFileName.length != 0&& pCustomSectionFontFileName!= "none") {
            try {
                var customFontFilesInsideAssets: Array<String> = pContext.resources.assets.list("fonts")!!;
                if (!customFontFilesInsideAssets.isEmpty()) {
                    for (customFontFileInsideAssets: String in customFontFilesInsideAssets)
                    {
                        // Files without the .ttf extension are skipped, so only font files can
                        // match.
                        if (!customFontFileInsideAssets?.endsWith(VALID_FONT_EXTENSION)!!) continue;
                        hasValidCustomFont = CCISettingsManager.getCCIEmbedKitSettings().getSectionTabCustomFont() == customFontFileInsideAssets
                        Log.d(CCICustomFontManager::class.java.getName(), "Has custom section font file : " + hasValidCustomFont + " , with name : " + customFontFileInsideAssets);
                        // we found it, no need to continue
                        if (hasValidCustomFont)
                        {
                            break;
                        }
                    }
                }
            } catch (e: java.io.IOException) {
                // An IOException from listing the assets is logged and leaves the result false.
                Log.e(CCICustomFontManager::class.java.getName(), "Could not get proper custom section font file inside assets/fonts folder");
                e.printStackTrace()

            }
        }
        return hasValidCustomFont
    }
}
