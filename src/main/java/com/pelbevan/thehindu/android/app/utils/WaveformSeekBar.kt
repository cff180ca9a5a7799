package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class WaveformSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val waveformPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 8f
        style = Paint.Style.STROKE
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        strokeWidth = 8f
        style = Paint.Style.STROKE
    }

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeWidth = 5f
    }

    private val waveformData = listOf(40, 80, 60, 100, 50, 90, 30, 70, 60, 120, 50, 110, 80, 40, 60)
    private var progress: Float = 0f // Progress as a fraction (0.0 to 1.0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each bar is centred in a slot two spacings wide, so a width of 300 with 15 bars gives
        // spacing 10 and bars at x = 10, 30, …, 290.
        val spacing = width / (waveformData.size * 2f)
        val middle = height / 2f

        // Draw waveform
        waveformData.forEachIndexed { index, value ->
            val x = index * spacing * 2 + spacing
            // Bar 0 is coloured even at progress 0; the last bar (14/15 ≈ 0.93) changes colour
            // once progress reaches about 0.93.
            val paint = if (index.toFloat() / waveformData.size <= progress) progressPaint else waveformPaint
            // Values are half-heights in pixels, not scaled to the view height.
            canvas.drawLine(x, middle - value, x, middle + value, paint)
        }

        // Draw progress indicator
        val indicatorX = progress * width
        canvas.drawLine(indicatorX, 0f, indicatorX, height.toFloat(), indicatorPaint)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate() // Redraw view
    }

}
