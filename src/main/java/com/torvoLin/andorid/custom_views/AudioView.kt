/*
 * Draws audio bytes as vertical bars, one per lineWidth pixels across the canvas. setByteArray
 * turns the bytes into per-bar values scaled by each channel's largest value and then invalidates
 * the view. onDraw draws the first channel upward from the vertical centre and, in two-channel
 * mode, the second channel downward below it. The constructor reads bar width, channel mode and
 * colours from XML first, then derives samplesCount from the final bar width, which sizes the
 * two-channel arrays.
 */
package com.torvoLin.andorid.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.torvoLin.android.R

class AudioView : View {


    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lineWidth = 10
    private var firstChannelColor = 0xFFFFFFFF.toInt()
    private var secondChannelColor = 0xFFFFFFFF.toInt()
    private var isTwoChannels: Boolean = false

    private var floatArray = floatArrayOf(
            0.4f, 0.8f, 0.3f, 0.2f, 0.9f,
            0.4f, 0.8f, 0.3f, 0.2f, 0.9f,
            0.4f, 0.8f, 0.3f, 0.2f, 0.9f,
            0.4f, 0.8f, 0.3f, 0.2f, 0.9f,
            0.4f, 0.8f, 0.3f, 0.2f, 0.9f
    )
    /**
     * Set in the constructor to 1000 / lineWidth; only two-channel mode uses it.
     */
    private var samplesCount = 1

    private var firstChannelArray = FloatArray(1)
    private var secondChannelArray = FloatArray(1)


    /**
     * Only ever widens bars so the values span the width, e.g. width 1080 with 50 values gives 21
     * when lineWidth is 10; a smaller quotient leaves lineWidth unchanged.
     */
    private fun fixLineWidth(width: Int, channelSize: Int) {
        if (width / channelSize > lineWidth) {
            lineWidth = width / channelSize
        }
    }

    /**
     * Two-channel mode reads bytes as interleaved pairs, first channel at even offsets and second
     * at odd, keeping samplesCount frames spaced by step. Mono mode copies every byte. Each
     * channel is then divided by its own maximum.
     */
    fun setByteArray(byteArray: ByteArray) {

        if (isTwoChannels) {
            firstChannelArray = FloatArray(samplesCount)
            secondChannelArray = FloatArray(samplesCount)

            var i = 0

            var j = 0

            // Bytes between sampled frames, whole two-byte frames and at least one; e.g. 4000 bytes
            // and 100 samples give a step of 40, reading frames at 0, 40, 80.
            val step = maxOf(byteArray.size / 2 / samplesCount, 1) * 2

            // The bound leaves room for reading byte i + 1 as the second channel of the same
            // frame.
            while (i < byteArray.size - 1) {
                // read with step, skip the rest once the arrays are full
                if (i != 0 && i % step != 0 || j >= firstChannelArray.size) {
                    i += 2
                    continue
                }

                // Adding 127 shifts signed bytes upward, e.g. -27 becomes 100, so most bar heights
                // come out non-negative.
                firstChannelArray[j] = byteArray[i].toFloat() + 127
                i++
                secondChannelArray[j] = byteArray[i].toFloat() + 127
                i++
                j++
            }

            val firstArrayMax = firstChannelArray.max()
            val secondArrayMax = secondChannelArray.max()

            for (k in firstChannelArray.indices) {
                println("firstChannelArray[k]: ${firstChannelArray[k]}, norm : ${firstChannelArray[k] / firstArrayMax}")
                // After this division the largest sample in each channel is 1.0, the full
                // half-height bar.
                firstChannelArray[k] = firstChannelArray[k] / firstArrayMax
                secondChannelArray[k] = secondChannelArray[k] / secondArrayMax
            }
        } else {
            firstChannelArray = FloatArray(byteArray.size)

            for (index in byteArray.indices) {
                firstChannelArray[index] = byteArray[index].toFloat()
            }

            val firstArrayMax = firstChannelArray.max()


            for (index in byteArray.indices) {
                firstChannelArray[index] = firstChannelArray[index] / firstArrayMax
            }
        }
        invalidate()

    }


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {


        mPaint.strokeWidth = 10f

        setupXmlAttributes(attrs)

        // Computed after the XML attributes are read, so a lineWidth of 20 gives 50 samples.
        samplesCount = 1000 / lineWidth
    }

    private fun setupXmlAttributes(attrs: AttributeSet?) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AudioView)

        lineWidth = styledAttrs.getInt(R.styleable.AudioView_lineWidth, lineWidth)
        isTwoChannels = styledAttrs.getBoolean(R.styleable.AudioView_isTwoChannels, isTwoChannels)
        firstChannelColor = styledAttrs.getColor(R.styleable.AudioView_firstChannelColor, firstChannelColor)
        secondChannelColor = styledAttrs.getColor(R.styleable.AudioView_secondChannelColor, secondChannelColor)

        styledAttrs.recycle()
    }

    override fun onDraw(canvas: Canvas) {

        mPaint.style = Paint.Style.STROKE
        mPaint.color = firstChannelColor
        mPaint.strokeWidth = lineWidth.toFloat()

        // Stroke width was already set above, so a widened lineWidth changes bar spacing in this
        // draw but stroke width only from the next draw.
        fixLineWidth(canvas.width, firstChannelArray.size)

        var i = 0

        var x = 0

        while (x < canvas.width) {

            mPaint.color = firstChannelColor
            // The bar runs from y = h/2 * (1 - v) down to the centre, e.g. h = 800 and v = 0.5
            // draw from 200 to 400.
            canvas.drawLine(x.toFloat(),
                    canvas.height.toFloat() / 2 * (1 - firstChannelArray[i]),
                    x.toFloat(),
                    canvas.height.toFloat() / 2,
                    mPaint)


            // The lower channel starts 10 px below the centre and grows down by half the height at
            // 1.0. Only two-channel mode fills secondChannelArray.
            mPaint.color = secondChannelColor
            if (isTwoChannels) canvas.drawLine(x.toFloat(),
                    canvas.height.toFloat() / 2 + 10,
                    x.toFloat(),
                    canvas.height.toFloat() / 2 + 10 + (canvas.height * (secondChannelArray[i])) / 2,
                    mPaint)

            x += lineWidth


            // Once i reaches the last index it stays there, so any remaining columns repeat the
            // last value.
            if (i < firstChannelArray.size - 1) i++
        }


    }

}
