/*
 * Drives BaseActivity under Robolectric through its whole flow. At start the play and share
 * buttons show only when recorded_audio.wav parses. A permission request comes before the
 * recorder, and the recorder's result produces reversed_audio.wav. Playback turns three circles,
 * and the test also covers sharing, the banner and PermissionUtils. Files are written with
 * writeStereoWav and read back with WavFile, so the reversal is checked frame by frame;
 * MediaPlayer, toasts, permissions and started activities are observed through Robolectric
 * shadows.
 */
package com.torvoLin.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.animation.Transformation
import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder
import cafe.adriel.androidaudiorecorder.AudioRecorderActivity
import cafe.adriel.androidaudiorecorder.model.AudioChannel
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate
import com.google.android.gms.ads.AdView
import com.torvoLin.andorid.custom_views.AudioView
import com.torvoLin.andorid.utils.PermissionUtils
import com.torvoLin.andorid.utils.audio.WavFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * The activity is expected to use these two fixed names under external storage, as the
     * recorder's path extra and the share URI below confirm.
     */
    private val recording = File(Environment.getExternalStorageDirectory(), "recorded_audio.wav")
    private val reversed = File(Environment.getExternalStorageDirectory(), "reversed_audio.wav")
    private val permissions =
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * start-up file check has run before any assertion.
     */
    private fun start() = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    /**
     * Returns the one visibility shared by the three buttons; single() throws if they differ, so
     * every call also asserts that they switch together.
     */
    private fun buttonsShown(activity: Activity) =
        listOf(R.id.play_button, R.id.play_reversed_button, R.id.share_reversed)
            .map { activity.findViewById<View>(it).visibility == View.VISIBLE }.distinct().single()

    /**
     * Reads the waveform's first channel by reflection; its size is the number of samples the view
     * kept, not the file's frame count.
     */
    private fun waveformSamples(activity: Activity) = AudioView::class.java
        .getDeclaredField("firstChannelArray").apply { isAccessible = true }
        .get(activity.findViewById(R.id.audio_view)) as FloatArray

    @Test
    fun startShowsButtonsOnlyForReadableRecording() {
        // No recording exists yet, so all three buttons must start hidden.
        assertFalse(buttonsShown(start()))

        writeStereoWav(recording, 100)
        val activity = start()
        assertTrue(buttonsShown(activity))
        assertEquals(100, waveformSamples(activity).size)

        // A file WavFile cannot parse must make the activity hide the buttons and delete the file
        // at start, as the next two asserts require.
        recording.writeText("broken")
        assertFalse(buttonsShown(start()))
        assertFalse(recording.exists())
    }

    @Test
    fun recordAsksForPermissionsThenOpensRecorder() {
        val activity = start()
        activity.findViewById<View>(R.id.test_recorder).performClick()
        // One click asks for the microphone and storage together, under request code 101.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertArrayEquals(permissions, request.requestedPermissions)
        // Consumes that recorded entry, so the null check after the denial sees only what the
        // denial itself starts.
        shadowOf(activity).nextStartedActivityForResult // the system's permission screen

        val denied = PackageManager.PERMISSION_DENIED
        // Answers the request as the system would. A denial must show the toast and open nothing.
        activity.onRequestPermissionsResult(101, permissions, intArrayOf(denied, denied))
        assertEquals("Permission has been denied!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Grants in the application as well as in the result, so any later permission check by the
        // activity also passes.
        shadowOf(activity.application).grantPermissions(*permissions)
        val granted = PackageManager.PERMISSION_GRANTED
        activity.onRequestPermissionsResult(101, permissions, intArrayOf(granted, granted))
        val started = shadowOf(activity).nextStartedActivityForResult
        // Request code 0 and the extras below are what the recorder builder put into the intent:
        // the recording path, stereo, 48 kHz and auto-start.
        assertEquals(0, started.requestCode)
        assertEquals(AudioRecorderActivity::class.java.name, started.intent.component!!.className)
        assertEquals(recording.path, started.intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH))
        assertEquals(AudioChannel.STEREO, started.intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_CHANNEL))
        assertEquals(AudioSampleRate.HZ_48000, started.intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE))
        assertTrue(started.intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false))
    }

    @Test
    fun recordingResultWritesReversedCopy() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val activity = start()
        activity.findViewById<View>(R.id.test_recorder).performClick()
        // Keeps the recorder's intent so that results are delivered to that exact request.
        val recorder = shadowOf(activity).nextStartedActivityForResult.intent

        writeStereoWav(recording, 100)
        // A cancelled result must change nothing, even with a valid recording already on disk.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_CANCELED, null)
        assertFalse(buttonsShown(activity))
        assertFalse(reversed.exists())

        // After RESULT_OK the activity must read the recording, show its waveform and write the
        // reversed copy.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, null)
        assertTrue(buttonsShown(activity))
        assertEquals(100, waveformSamples(activity).size)
        val samples = WavFile.readFromFilePath(recording.path).samplesAsBytes
        // Reverses two-byte stereo frames. For example, (0,0),(1,-1),(2,-2)… becomes
        // …,(2,-2),(1,-1),(0,0), which matches WavFile's frame-wise reversal.
        val frames = samples.toList().chunked(2).reversed().flatten().toByteArray()
        assertArrayEquals(frames, WavFile.readFromFilePath(reversed.path).samplesAsBytes)

        // A broken file delivered with RESULT_OK must be deleted, and the buttons must hide again.
        recording.writeText("broken")
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, null)
        assertFalse(recording.exists())
        assertFalse(buttonsShown(activity))
    }

    /**
     * The last MediaPlayer the activity created, captured by the create listener in tapPlays;
     * tests then read its shadow's state.
     */
    private var player: MediaPlayer? = null

    /** Taps the button and checks the three circles turn at d, d/2 and d/3 in the given sense. */
    private fun tapPlays(activity: Activity, button: Int, file: File, clockwise: Boolean) {
        // Registers a 6000 ms duration for this path so the shadow player can prepare it; the
        // circles' durations below are that value divided by 1, 2 and 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(6000, 0))
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
        activity.findViewById<View>(button).performClick()
        assertTrue(player!!.isPlaying)
        assertEquals(DataSource.toDataSource(file.path), shadowOf(player).dataSource)
        // Total 6000 ms gives circle durations of 6000, 3000 and 2000 ms.
        listOf(R.id.circle_1 to 6000L, R.id.circle_2 to 3000L, R.id.circle_3 to 2000L).forEach { (id, duration) ->
            val animation = activity.findViewById<View>(id).animation
            assertEquals(duration, animation.duration)
            val transformation = Transformation()
            // A start time of 0 makes the sample below independent of the clock: at duration / 4,
            // for example 1500 ms on the first circle, the rotation is a quarter turn.
            animation.startTime = 0
            animation.getTransformation(duration / 4, transformation)
            val values = FloatArray(9).also { transformation.matrix.getValues(it) }
            // A quarter turn clockwise puts -1 at MSKEW_X, counter-clockwise 1.
            assertEquals(if (clockwise) -1f else 1f, values[1], 0.01f)
        }
    }

    /**
     * Stopped means each circle's animation has been cleared, not only paused.
     */
    private fun circlesStopped(activity: Activity) =
        listOf(R.id.circle_1, R.id.circle_2, R.id.circle_3).all { activity.findViewById<View>(it).animation == null }

    @Test
    fun playTurnsCirclesClockwiseUntilSecondTap() {
        // The recording is written before setup so the activity reads it at start, as in the first
        // test.
        writeStereoWav(recording, 100)
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val activity = screen.get()
        tapPlays(activity, R.id.play_button, recording, clockwise = true)

        // A second tap on the same button must release the player (state END) and clear the
        // circles.
        activity.findViewById<View>(R.id.play_button).performClick()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(circlesStopped(activity))

        // Playing again and then destroying the activity must release the new player too.
        tapPlays(activity, R.id.play_button, recording, clockwise = true)
        screen.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun playReversedTurnsCirclesCounterClockwiseUntilClipEnds() {
        writeStereoWav(recording, 100)
        writeStereoWav(reversed, 100)
        val activity = start()
        // The reversed button must play reversed_audio.wav and turn the circles the other way.
        tapPlays(activity, R.id.play_reversed_button, reversed, clockwise = false)

        // Advancing the main looper by the whole 6000 ms lets the shadow player complete, so the
        // completion path must release it and stop the circles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(circlesStopped(activity))
    }

    @Test
    fun shareOffersReversedFile() {
        // No file is written first: only the share intent is checked, not the file it points to.
        start().findViewById<View>(R.id.share_reversed).performClick()
        // The chooser is read from the application's record of started activities.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("audio/wav", share.type)
        assertEquals(Uri.fromFile(reversed), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun bannerLoadsStagingAd() {
        val adView = start().findViewById<AdView>(R.id.adView)
        // The ad service's public test banner unit, expected from the layout's banner attributes.
        assertEquals("ca-app-pub-3940256099942544/6300978111", adView.adUnitId)
        // The ad stub's loadAd paints light gray, so this colour shows that loadAd ran during
        // start.
        assertEquals(Color.LTGRAY, (adView.background as ColorDrawable).color)
    }

    @Test
    fun permissionUtilsAsksForMicrophone() {
        val activity = start()
        // Calls PermissionUtils directly. Unlike the record button, it asks for the microphone
        // alone, under the same code 101.
        PermissionUtils().handlePermissions(activity)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
    }
}
