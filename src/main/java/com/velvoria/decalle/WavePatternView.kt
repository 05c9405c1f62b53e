/*
 * Draws a background image clipped to a wavy top edge. On every onDraw, the drawable is rendered
 * into a bitmap the size of the view and set as the paint's shader. The paint then fills a path
 * made of two quadratic curves that runs down to the bottom corners. The Paint and Path are reused
 * between draws, but the bitmap is created again each time.
 */
package com.velvoria.decalle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap

class WavePatternView @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /**
     * createBitmap rejects a width or height of zero, so this draw needs the view to have been
     * laid out with a nonzero size.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()

        // Load drawable background and convert to Bitmap
        val bgDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_loginn)
        val bitmap = drawableToBitmap(bgDrawable, width, height)

        // Set Bitmap shader
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader

        // Building the irregular wave
        path.apply {
            reset()
            // For a 1000×400 view: start at (0,60), curve through control (200,220) to (500,100),
            // then through control (800,-20) to (1000,72). The negative control point only pulls
            // the second curve up to about y=33.
            moveTo(0f, h * 0.15f)
            quadTo(w * 0.2f, h * 0.55f, w * 0.5f, h * 0.25f) // inflar
            quadTo(w * 0.8f, -h * 0.05f, w, h * 0.18f)       // deflar
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }

        canvas.drawPath(path, paint)
    }

    /**
     * A null drawable yields a blank transparent bitmap. The bounds make the drawable stretch to
     * fill the whole view.
     */
    private fun drawableToBitmap(drawable: Drawable?, width: Int, height: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        drawable?.setBounds(0, 0, width, height)
        drawable?.draw(canvas)
        return bitmap
    }
}
