/*
 * Caps a RecyclerView's height at a fraction of the display height, read once from a styled
 * attribute at construction and applied as an AT_MOST limit on every measure pass.
 */
package com.zendavel.koimeeter.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.zendavel.koimeeter.R

class MaxHeightRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    private var maxHeightPx = 0

    init {
        applyMaxHeightAttribute(context, attrs)
    }

    private fun applyMaxHeightAttribute(context: Context, attrs: AttributeSet) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // An absent attribute gives 1f, the full display height; 0.5 on a 2000px-tall display
        // gives a 1000px cap.
        val h = arr.getFloat(0, 1f)
        arr.recycle()
        this.maxHeightPx = (getResources().getDisplayMetrics().heightPixels * h).toInt()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var heightSpec = heightSpec
        // A fraction of 0 or below gives a cap of 0 or less, which leaves the parent's spec
        // unchanged.
        if (this.maxHeightPx > 0) {
            // This replaces the parent's size and mode outright, so content may grow up to the
            // cap.
            heightSpec = MeasureSpec.makeMeasureSpec(this.maxHeightPx, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, heightSpec)
    }
}
