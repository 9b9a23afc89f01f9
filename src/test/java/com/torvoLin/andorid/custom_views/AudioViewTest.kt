/*
 * Checks AudioView under Robolectric. setByteArray must turn signed bytes into per-channel float
 * arrays, each scaled to its own channel's peak. It must also step by whole frames across the
 * whole input and leave unfilled slots at zero. A one-channel view must draw without throwing. The
 * resulting arrays are read by reflection from the view's private fields.
 */
package com.torvoLin.andorid.custom_views

import android.graphics.Bitmap
import android.graphics.Canvas
import com.torvoLin.android.R
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioViewTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads a private FloatArray field by its name; a renamed field or a field of another type
     * makes the cast or lookup throw.
     */
    private fun channel(view: AudioView, name: String) = AudioView::class.java
        .getDeclaredField(name).apply { isAccessible = true }.get(view) as FloatArray

    @Test
    fun scalesEachChannelByItsOwnPeak() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.isTwoChannels, "true").addAttribute(R.attr.lineWidth, "250").build()
        val view = AudioView(context, attrs)
        // lineWidth 250 keeps 1000 / 250 = 4 frames; shifted by 127 the first channel is 100 and
        // 50, the second 200 and 150.
        view.setByteArray(byteArrayOf(-27, 73, -77, 23, -27, 73, -77, 23))

        // The first channel's peak is 100, so 100 gives 1 and 50 gives 0.5, and the pattern
        // repeats for the third and fourth frames.
        assertArrayEquals(floatArrayOf(1f, 0.5f, 1f, 0.5f), channel(view, "firstChannelArray"), 1e-6f)
        // The second channel's own peak of 200 sets its scale, so 150 gives 0.75 rather than being
        // scaled by the first channel's peak.
        assertArrayEquals(floatArrayOf(1f, 0.75f, 1f, 0.75f), channel(view, "secondChannelArray"), 1e-6f)
    }

    @Test
    fun readsWholeFramesAcrossTheWholeArray() {
        // Without lineWidth the view keeps 100 samples per channel, the size both asserts below
        // expect.
        val view = AudioView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.isTwoChannels, "true").build())
        // 100 samples from 150 frames: a step of 3 bytes would land on every other frame only.
        view.setByteArray(ByteArray(300) { 1 })
        assertArrayEquals(FloatArray(100) { 1f }, channel(view, "secondChannelArray"), 1e-6f)

        // Fewer bytes than samples: every frame is read and the rest stays empty.
        view.setByteArray(ByteArray(50) { 1 })
        assertArrayEquals(FloatArray(100) { if (it < 25) 1f else 0f }, channel(view, "firstChannelArray"), 1e-6f)
    }

    @Test
    fun drawsOneChannelWaveform() {
        val view = AudioView(context)
        // No attributes gives the single-channel path. Passing means the draw threw nothing, even
        // though the view was never laid out.
        view.setByteArray(ByteArray(50) { it.toByte() })
        view.draw(Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)))
    }
}
