/*
 * Draws a circle outline of evenly spaced dashes, centred in the view and sized to its smaller
 * side. Stroke width, dash count, start angle, gap length and colour are read once from XML
 * attributes at construction. onSizeChanged sets the centre and radius, and onDraw rebuilds the
 * dash pattern from them on every frame. Until the first onSizeChanged call, the centre is 0,0 and
 * radius is 50.
 */
package com.torvoLin.android.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.torvoLin.android.R

class dashedCircle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var mCenterX: Float = 0f
    private var mCenterY: Float = 0f

    private var startAngle: Float = 0f
    private var radius: Double = 50.0
    private var strokeWidth: Float = 20f
    private var spaceLength: Float = 40f
    private var dashesCount = 3
    private var color = Color.BLACK

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mSliceOval = RectF()

    init {
        mPaint.strokeWidth = 10f

        setupXmlAttributes(attrs)
    }

    private fun setupXmlAttributes(attrs: AttributeSet?) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.dashedCircle)
        strokeWidth = styledAttrs.getFloat(R.styleable.dashedCircle_strokeWidth, strokeWidth)
        dashesCount = styledAttrs.getInt(R.styleable.dashedCircle_dashesCount, dashesCount)
        startAngle = styledAttrs.getFloat(R.styleable.dashedCircle_startAngle, startAngle)
        spaceLength = styledAttrs.getFloat(R.styleable.dashedCircle_spaceLength, spaceLength)
        color = styledAttrs.getColor(R.styleable.dashedCircle_android_color, color)

        styledAttrs.recycle()
    }

    // Dash lengths are derived from the circle's circumference so the dashes fit evenly, starting at startAngle
    private fun setupDashedPathEffect() {
        // Uses the stroke's centre line, since the circle is drawn at radius minus half the
        // stroke; radius 100 and stroke 20 give 2π·90 ≈ 565.5.
        val circumference = 2 * Math.PI * (radius - strokeWidth / 2)
        // Turns (startAngle − 90) degrees into arc length and moves back half a gap; with
        // startAngle 90 and spaceLength 40, phase is −20.
        val phase = -spaceLength/2 - (startAngle - 90)*circumference/360
        val dashLength: Double
        if (dashesCount > 0) {
           // Each dash gets an equal share of the circumference minus one gap, so 565.5/3 − 40 ≈
           // 148.5; a count of zero or less gives one solid dash.
           dashLength = circumference/dashesCount - spaceLength
        }else dashLength = circumference
        mPaint.pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), spaceLength), phase.toFloat())
    }

    public override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        mCenterX = (w / 2).toFloat()
        mCenterY = (h / 2).toFloat()

        // Integer halving, so a 201×300 view gives radius 100.
        radius = if (mCenterX > mCenterY) mCenterY.toDouble() else mCenterX.toDouble()

        mSliceOval.left = (mCenterX - radius).toFloat()
        mSliceOval.right = (mCenterX + radius).toFloat()
        mSliceOval.top = (mCenterY - radius).toFloat()
        mSliceOval.bottom = (mCenterY + radius).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        mPaint.style = Paint.Style.STROKE
        mPaint.color = color
        mPaint.strokeWidth = strokeWidth

        setupDashedPathEffect()

        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        canvas.drawCircle(mCenterX, mCenterY, radius.toFloat() - strokeWidth/2, mPaint)

    }
}
