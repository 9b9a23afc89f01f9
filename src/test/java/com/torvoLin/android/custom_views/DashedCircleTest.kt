/*
 * Draws a DashedCircle with native graphics into a 300 by 200 bitmap and checks its pixels. The
 * ring must sit inside the smaller side, with dashes covering most of it and gaps between them.
 * Nothing may be drawn beyond the stroke or at the centre.
 */
package com.torvoLin.android.custom_views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.torvoLin.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashedCircleTest {

    @Test
    fun drawsDashedRingInsideSmallerSide() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.color, "#ff0000").addAttribute(R.attr.strokeWidth, "10")
            .addAttribute(R.attr.dashesCount, "4").addAttribute(R.attr.spaceLength, "30").build()
        val circle = dashedCircle(RuntimeEnvironment.getApplication(), attrs)
        circle.layout(0, 0, 300, 200)
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        circle.draw(Canvas(bitmap))

        // Radius 100 from the 200 px side; the stroke's centre line lies at 95.
        val ring = (0 until 360).map { degree ->
            val angle = Math.toRadians(degree.toDouble())
            // Samples 360 points, one per degree, on the stroke's centre line around the bitmap's
            // centre at (150, 100).
            bitmap.getPixel((150 + 95 * cos(angle)).toInt(), (100 + 95 * sin(angle)).toInt())
        }
        // More than 250 red and more than 20 transparent samples require mostly dash with some
        // gaps, while leaving room for antialiased edge pixels that are neither colour.
        assertTrue(ring.count { it == Color.RED } > 250)
        assertTrue(ring.count { it == Color.TRANSPARENT } > 20)
        // x = 255 lies 105 px from the centre, beyond the stroke's outer edge at 100.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150 + 105, 100))
        // The centre stays transparent, so only the ring is drawn.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 100))
    }
}
