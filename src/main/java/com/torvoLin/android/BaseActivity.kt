/*
 * Records a voice clip with an external recorder screen, stores it as a WAV file on external
 * storage, and plays either that file or a second derived file while three dashed circles spin.
 * The recorder writes to filePath, and onActivityResult then reads that file through WavFile and
 * writes it out again at fileReversedPath, so the two files are always produced in that order.
 * Playback state is shared through player and playClickable, and the circle animations take their
 * timing from the prepared player. The same activity also asks for the microphone and storage
 * permissions, shares the derived file and loads a banner ad.
 */
package com.torvoLin.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Toast

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder
import cafe.adriel.androidaudiorecorder.model.AudioChannel
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate
import cafe.adriel.androidaudiorecorder.model.AudioSource

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.torvoLin.andorid.custom_views.AudioView
import com.torvoLin.andorid.utils.audio.WavFile
import com.torvoLin.android.custom_views.dashedCircle

class BaseActivity : AppCompatActivity(), MediaPlayer.OnCompletionListener {

    private var PRODUCTION = false

    private lateinit var audioByteArray: ByteArray
    private lateinit var mAdView : AdView
    private lateinit var player: MediaPlayer
    /**
     * True while idle, so the play buttons start playback. It is false during playback, so the
     * same buttons stop it. stopPlaying sets it back to true.
     */
    private var playClickable = true

    /**
     * The recorder writes here. initPlayer, setupAudioView and createReversedSound read this file,
     * and they delete it when it cannot be parsed.
     */
    private val filePath =
        Environment.getExternalStorageDirectory().absolutePath + "/recorded_audio.wav"
    /**
     * This file is written only by createReversedSound. playReversedVoice and the share button
     * read it.
     */
    private val fileReversedPath =
        Environment.getExternalStorageDirectory().absolutePath + "/reversed_audio.wav"

    private val TAG = "Permissions"

    /**
     * The same code must come back in onRequestPermissionsResult, or a grant never starts the
     * recorder.
     */
    private val RECORD_REQUEST_CODE = 101

    private val ADMOB_APP_ID = "YOUR_ADMOB_APP_ID"
    private val AD_UNIT_ID_STAGING = "ca-app-pub-3940256099942544/6300978111"
    private val AD_UNIT_ID_PRODUCTION = "YOUR_AD_UNIT_ID"

    /**
     * findViews must run before initializeAdMob because mAdView is lateinit. initPlayer decides
     * from a recording left on disk whether the play and share buttons are shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base2)
        findViews()
        initVisualiser()
        initFilePath()
        initPlayer()
        initAnimations()
        setupAudioView { }
        initializeAdMob()


        // If either permission is missing, recording waits until the permission result comes back.
        findViewById<AppCompatImageView>(R.id.test_recorder).setOnClickListener {
            if (checkPermissions()) {
                startRecorder()
            } else {
                requestPermissions()
            }
        }
        findViewById<AppCompatImageView>(R.id.share_reversed).setOnClickListener {
            // The uri points straight at the file path on external storage, so the receiving app
            // has to be able to read that path itself.
            val uri = Uri.parse("file://$fileReversedPath")
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "audio/wav"
                putExtra(Intent.EXTRA_STREAM, uri)
            }
            startActivity(Intent.createChooser(share, "Share Sound File"))
        }
    }

    private fun initFilePath() {
    }

    /**
     * Both permissions are required, because the recorder needs the microphone and writes its file
     * to external storage.
     */
    private fun checkPermissions(): Boolean {
        //Check permission
        val micPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        )
        val storagePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return micPermission == PackageManager.PERMISSION_GRANTED
                && storagePermission == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermissions() {
        //Request permission
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            RECORD_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == RECORD_REQUEST_CODE) {

            // The results come back in the order they were requested in requestPermissions: index
            // 0 is RECORD_AUDIO and index 1 is WRITE_EXTERNAL_STORAGE.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {

                // Permission has been granted. Start audio recording.
                startRecorder()

            } else {

                // Permission request was denied.
                Toast.makeText(this, "Permission has been denied!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startRecorder() {
        // The recorder opens as a separate screen. Request code 0 is the value that
        // onActivityResult checks before it builds the derived file. With setAutoStart the
        // recorder starts recording without waiting for a tap.
        AndroidAudioRecorder.with(this)
            .setFilePath(filePath)
            .setColor(resources.getColor(R.color.colorPrimaryDark))
            .setRequestCode(0)

            .setSource(AudioSource.MIC)
            .setChannel(AudioChannel.STEREO)
            .setSampleRate(AudioSampleRate.HZ_48000)

            .setAutoStart(true)
            .setKeepDisplayOn(true)

            .record()
    }

    /**
     * Going from -360 to 0 degrees, the angle increases, which turns the view clockwise about its
     * own centre (pivot 0.5, 0.5). The Rev versions below go from 0 to -360, so they turn
     * counter-clockwise.
     */
    private val firstCircleAnim =
        RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    private val secondCircleAnim =
        RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    private val thirdCircleAnim =
        RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    private val firstCircleRevAnim =
        RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    private val secondCircleRevAnim =
        RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    private val thirdCircleRevAnim =
        RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    /**
     * With an infinite repeat and a linear interpolator, each circle keeps turning at a steady
     * speed until stopRotation clears it. fillAfter keeps the last frame if an animation ends.
     */
    private fun initAnimations() {
        with(firstCircleAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        with(secondCircleAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        with(thirdCircleAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        with(firstCircleRevAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        with(secondCircleRevAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        with(thirdCircleRevAnim) {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    /**
     * The buttons are shown only when a recording exists and can be parsed. If parsing throws, the
     * bad file is deleted so the next launch starts clean.
     */
    private fun initPlayer() {
        try {
            if (WavFile.readFromFilePath(filePath) != null) {
                findViewById<AppCompatImageView>(R.id.play_button).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.play_reversed_button).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.share_reversed).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.play_button).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.play_reversed_button).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.share_reversed).visibility = View.GONE
            }
        } catch (e: Throwable) {
            WavFile.delete(filePath, this)
            findViewById<AppCompatImageView>(R.id.play_button).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.play_reversed_button).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.share_reversed).visibility = View.GONE
        }

        // The button toggles: it plays while idle, and a second tap during playback stops the
        // sound and the circles.
        findViewById<AppCompatImageView>(R.id.play_button).setOnClickListener {
            if (playClickable) playVoice()
            else {
                stopPlaying()
                stopRotation()
            }
        }

        findViewById<AppCompatImageView>(R.id.play_reversed_button).setOnClickListener {
            if (playClickable) playReversedVoice()
            else {
                stopPlaying()
                stopRotation()
            }
        }
    }

    /**
     * A fresh MediaPlayer is created on each play. prepare() is synchronous, so player.duration is
     * known before startRotation reads it.
     */
    private fun playReversedVoice() {
        playClickable = false
        player = MediaPlayer()
        player.setDataSource(fileReversedPath)
        player.prepare()
        player.start()
        // Once set, the completion listener sends the end of playback to onCompletion, which
        // restores the idle state.
        player.setOnCompletionListener(this)

        startRotation(false)
    }

    private fun playVoice() {
        playClickable = false
        player = MediaPlayer()
        player.setDataSource(filePath)
        player.prepare()
        player.start()
        player.setOnCompletionListener(this)

        startRotation(true)
    }

    /**
     * The durations have to be set from the current player before the animations start. That is
     * why startRotation may only run after prepare().
     */
    private fun startRotation(clockwise: Boolean) {
        setRotationDuration() // need to set correct duration
        if (clockwise) {
            findViewById<dashedCircle>(R.id.circle_1).startAnimation(firstCircleAnim)
            findViewById<dashedCircle>(R.id.circle_2).startAnimation(secondCircleAnim)
            findViewById<dashedCircle>(R.id.circle_3).startAnimation(thirdCircleAnim)
        } else {
            findViewById<dashedCircle>(R.id.circle_1).startAnimation(firstCircleRevAnim)
            findViewById<dashedCircle>(R.id.circle_2).startAnimation(secondCircleRevAnim)
            findViewById<dashedCircle>(R.id.circle_3).startAnimation(thirdCircleRevAnim)
        }
    }

    /**
     * Circle 1 turns once per clip, circle 2 twice and circle 3 three times. For example, a 6000
     * ms clip gives 6000, 3000 and 2000 ms. Integer division truncates, so a 5 ms clip gives 5, 2
     * and 1 ms.
     */
    private fun setRotationDuration() {
        firstCircleAnim.duration = (player.duration / 1).toLong()
        firstCircleRevAnim.duration = (player.duration / 1).toLong()

        secondCircleAnim.duration = (player.duration / 2).toLong()
        secondCircleRevAnim.duration = (player.duration / 2).toLong()

        thirdCircleAnim.duration = (player.duration / 3).toLong()
        thirdCircleRevAnim.duration = (player.duration / 3).toLong()
    }

    /**
     * Natural end of playback does the same thing as a manual stop.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        stopPlaying()
        stopRotation()
    }

    private fun stopRotation() {
        findViewById<dashedCircle>(R.id.circle_1).clearAnimation()
        findViewById<dashedCircle>(R.id.circle_2).clearAnimation()
        findViewById<dashedCircle>(R.id.circle_3).clearAnimation()
    }

    /**
     * playClickable is reset before stop(), so the buttons become usable again even if stop() or
     * reset() throws. Those exceptions are ignored, and the player is released in any case, since
     * each play creates a new one.
     */
    private fun stopPlaying() {
        playClickable = true
        if (player != null) {
            try {
                player.stop()
                player.reset()
            } catch (e: Exception) {
            }
            player.release()
        }
    }

    private fun initVisualiser() {
        val blankColor = Color.parseColor("#00ffffff")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        if (!playClickable) stopPlaying()
        super.onDestroy()
    }

    private fun findViews() {
        mAdView = findViewById(R.id.adView)
    }

    /**
     * The ad load is skipped only when the view has neither an ad size nor an ad unit id.
     */
    private fun initializeAdMob() {
        MobileAds.initialize(this, ADMOB_APP_ID)
        val adRequest = AdRequest.Builder().build()

        if(mAdView.adSize == null && mAdView.adUnitId == null) {
            return
        }
        mAdView.loadAd(adRequest)
    }

    /**
     * Only request code 0, the recorder's, is handled here. On RESULT_OK the buttons are revealed,
     * the derived file is written, and after that succeeds the samples of the new recording are
     * loaded; if it fails, the buttons are hidden again. A cancelled recording leaves everything as
     * it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("TAG", "BACK AND OK")
                findViewById<AppCompatImageView>(R.id.play_button).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.play_reversed_button).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.share_reversed).visibility = View.VISIBLE
                createReversedSound {
                    setupAudioView{}
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("TAG", "BACK AND CANCELED")
            }
        }
    }

    /**
     * The callback runs only when WavFile returns a file. If reading fails, the recording is
     * deleted, audioByteArray keeps its previous value and the callback is skipped.
     */
    private fun setupAudioView(callback: () -> Unit) {
        try {
            WavFile.readFromFilePath(filePath)?.let {
                audioByteArray = it.samplesAsBytes
                findViewById<AudioView>(R.id.audio_view).setByteArray(audioByteArray)
                callback()
            }
        } catch (e: Throwable) {
            WavFile.delete(filePath, this)
        }
    }

    /**
     * The recording is read and its samples are kept. The same WavFile object is then pointed at
     * fileReversedPath and written out there, last sample frame first, so the recording at
     * filePath stays unchanged. Any failure while reading or writing deletes the recording at
     * filePath, hides the buttons that would play or share it, and skips the callback.
     */
    private fun createReversedSound(callback: () -> Unit) {
        try {
            val wavFile = WavFile.readFromFilePath(filePath)
            audioByteArray = wavFile.samplesAsBytes
            wavFile.filePath = fileReversedPath
            wavFile.writeToFilePath()
            callback()
        } catch (e: Throwable) {
            WavFile.delete(filePath, this)
            findViewById<AppCompatImageView>(R.id.play_button).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.play_reversed_button).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.share_reversed).visibility = View.GONE
        }
    }
}
