/*
 * An animator runs from 0 to 1 over three seconds, repeating while the view is attached, and
 * invalidates the view on every frame. onDraw draws RIPPLE_COUNT circles spaced evenly through
 * that cycle; each radius grows with its phase while its alpha falls.
 */
package com.zendavel.koimeeter.videocall.p2p.util

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import kotlin.math.min

/**
 * The layout behind a caller's avatar on the calling screens: while it is shown, circles grow
 * from its centre to its edge and fade out, one after the other.
 */
class RippleBackground(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = RIPPLE_COLOR }

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = DURATION_MILLIS
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { invalidate() }
    }

    init {
        // A RelativeLayout skips onDraw by default, so without this no circles appear.
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The circles sit behind the child views, since a layout draws its children after onDraw.
        super.onDraw(canvas)
        val maxRadius = min(width, height) / 2f
        for (i in 0 until RIPPLE_COUNT) {
            // Phases are offset by thirds. At fraction 0.5 the circles are at 0.5, about 0.83 and
            // about 0.17 of the radius, with alpha 48, about 16 and 80.
            val fraction = (animator.animatedFraction + i.toFloat() / RIPPLE_COUNT) % 1f
            paint.alpha = ((1f - fraction) * MAX_ALPHA).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * fraction, paint)
        }
    }

    private companion object {
        const val RIPPLE_COUNT = 3
        const val DURATION_MILLIS = 3000L
        const val MAX_ALPHA = 96
        const val RIPPLE_COLOR = 0xFFFFFFFF.toInt()
    }
}
