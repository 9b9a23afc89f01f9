/*
 * Part of the stand-in for the recorder library (see AndroidAudioRecorder.kt): the recorder
 * screen. It records 16-bit PCM from android.media.AudioRecord in a background thread; Stop writes
 * it as a WAV file at the given path and finishes with RESULT_OK, back finishes with
 * RESULT_CANCELED and writes nothing.
 */
package cafe.adriel.androidaudiorecorder

import android.app.Activity
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import cafe.adriel.androidaudiorecorder.model.AudioChannel
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate
import cafe.adriel.androidaudiorecorder.model.AudioSource
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.FileOutputStream

class AudioRecorderActivity : Activity() {

    private val pcm = ByteArrayOutputStream()
    private var recorder: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile private var recording = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This stub offers only a Stop button: without the auto-start extra nothing is recorded,
        // and Stop writes a WAV with no samples. The library's recorder screen has its own record,
        // pause and play controls.
        val stop = Button(this).apply {
            text = "Stop"
            setOnClickListener {
                stopRecording()
                writeWav(intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH)!!)
                setResult(RESULT_OK)
                finish()
            }
        }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(intent.getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.BLACK))
            val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
            addView(stop, FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER))
        })
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) startRecording()
    }

    private val sampleRate by lazy {
        (intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE) as AudioSampleRate).sampleRate
    }

    private val channelMask by lazy {
        (intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_CHANNEL) as AudioChannel).channel
    }

    private fun startRecording() {
        val source = (intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SOURCE) as AudioSource).source
        val encoding = AudioFormat.ENCODING_PCM_16BIT
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, encoding)
        val audioRecord = AudioRecord(source, sampleRate, channelMask, encoding, bufferSize)
        recorder = audioRecord
        audioRecord.startRecording()
        recording = true
        thread = Thread {
            val buffer = ByteArray(bufferSize)
            while (recording) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                if (read > 0) synchronized(pcm) { pcm.write(buffer, 0, read) }
            }
        }.apply { start() }
    }

    private fun stopRecording() {
        if (!recording) return
        recording = false
        thread?.join()
        recorder?.stop()
        recorder?.release()
    }

    /** A RIFF header for 16-bit PCM at the recording's rate and channel count, then the samples. */
    private fun writeWav(filePath: String) {
        val data = synchronized(pcm) { pcm.toByteArray() }
        val channels = Integer.bitCount(channelMask)
        DataOutputStream(FileOutputStream(filePath)).use { out ->
            fun int32(value: Int) = out.writeInt(Integer.reverseBytes(value))
            fun int16(value: Int) = out.writeShort(java.lang.Short.reverseBytes(value.toShort()).toInt())
            out.writeBytes("RIFF"); int32(36 + data.size); out.writeBytes("WAVE")
            out.writeBytes("fmt "); int32(16); int16(1); int16(channels)
            int32(sampleRate); int32(sampleRate * channels * 2); int16(channels * 2); int16(16)
            out.writeBytes("data"); int32(data.size)
            out.write(data)
        }
    }

    override fun onDestroy() {
        stopRecording()
        super.onDestroy()
    }
}
