package com.valtalia.enews.activities.narticleview

import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import com.valtalia.enews.util.logger.TimberUtils
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.Properties

/**
 * The text size of the article pages, as a step of [FONT_SIZES] (percent of the normal size, the
 * web views' text zoom). The chosen step is kept in a small properties file in the app folder:
 * one value for all issues when the settings say the article font size is global, else one per
 * issue.
 */
object NewArticleFontSizeHandler {

    /** Text zoom per slider step, in percent. */
    private val FONT_SIZES = intArrayOf(80, 90, 100, 115, 130, 150, 175)
    private const val DEFAULT_INDEX = 2
    private const val SETTINGS_FILE = "article_font_size.properties"
    private const val GLOBAL_KEY = "global"

    private var key = GLOBAL_KEY
    private var currentIndex = DEFAULT_INDEX

    /** The current text size in percent (100 = normal). */
    val currentFontSize: Int
        get() = FONT_SIZES[currentIndex]

    /** Picks the stored value for this issue (or the global one) and loads it. */
    fun init(issueId: String?) {
        key = if (issueId == null || CCISettingsManager.getCCIEmbedKitSettings().isArticleViewFontSizeIsGlobal) GLOBAL_KEY else "issue.$issueId"
        currentIndex = load().getProperty(key)?.toIntOrNull()?.coerceIn(0, FONT_SIZES.size - 1) ?: DEFAULT_INDEX
    }

    fun getCurrentFontSizeIndex(): Int = currentIndex

    /** Moves to the step [index] (clamped to the steps there are) and stores it. */
    fun changeFontSize(index: Int) {
        currentIndex = index.coerceIn(0, FONT_SIZES.size - 1)
        val properties = load()
        properties.setProperty(key, currentIndex.toString())
        try {
            settingsFile().outputStream().use { properties.store(it, "article text size steps") }
        } catch (e: IOException) {
            Timber.w(TimberUtils.processTimberLogMessage("Article font size not saved: ${e.message}"))
        }
    }

    /** The stored text size in percent, as the web views' text zoom takes it. */
    fun readCurrentFontSize(): Int {
        currentIndex = load().getProperty(key)?.toIntOrNull()?.coerceIn(0, FONT_SIZES.size - 1) ?: currentIndex
        return currentFontSize
    }

    private fun settingsFile(): File = FileManager.getInstance().getFile(SETTINGS_FILE)

    private fun load(): Properties {
        val properties = Properties()
        val file = settingsFile()
        if (file.exists()) {
            try {
                file.inputStream().use { properties.load(it) }
            } catch (e: IOException) {
                Timber.w(TimberUtils.processTimberLogMessage("Article font size not read: ${e.message}"))
            }
        }
        return properties
    }
}
