/*
 * Draws up to 512 points stored as x, y pairs, each as a dot with the matching label string drawn
 * at the same spot.
 */
package com.galnero.audioanalysis

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class RollingNotes : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val noteCount       = 88
    val canvasWidth     = 800
    val historySize     = 512
    val noteWidth       = 1.0f / noteCount
    val paint           = Paint().also { it.color = Color.GREEN }

    /**
     * Filled by callers; slot i uses points[2i] and points[2i + 1].
     */
    val points          = FloatArray(historySize * 2)
    val labels          = Array      (historySize) { "" }

    var drawTextEnabled = true
    var drawDotEnabled  = true

    override fun onDraw(canvas: Canvas) {
        if (canvas == null) return

        if (drawDotEnabled) { paint.style = Paint.Style.STROKE
                              // Sizes scale with view height: an 880 px view gives 10 px dots and
                              // 40 px text.
                              paint.setStrokeWidth(height * noteWidth)
                              canvas.drawPoints(points, paint)   }

        if (drawTextEnabled) { paint.style = Paint.Style.FILL
                               paint.setTextSize(height * 4 * noteWidth)
           0.until(historySize)    .forEach { i ->
                             canvas.drawText(labels[i], points          [i.times    (2  )  ],
                                                        points          [i.times    (2  )  +1]
                                                                         , paint   )      } } }
}
