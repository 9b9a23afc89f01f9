/*
 * Stand-in for the recorder library cafe.adriel.androidaudiorecorder, which no registry reached
 * here serves: a small working replacement with only what the app calls. The builder starts
 * AudioRecorderActivity for a result, its settings in the intent.
 */
package cafe.adriel.androidaudiorecorder

import android.app.Activity
import android.content.Intent
import cafe.adriel.androidaudiorecorder.model.AudioChannel
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate
import cafe.adriel.androidaudiorecorder.model.AudioSource

class AndroidAudioRecorder private constructor(private val activity: Activity) {

    private val intent = Intent(activity, AudioRecorderActivity::class.java)
    private var requestCode = 0

    fun setFilePath(filePath: String) = apply { intent.putExtra(EXTRA_FILE_PATH, filePath) }
    fun setColor(color: Int) = apply { intent.putExtra(EXTRA_COLOR, color) }
    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }
    fun setSource(source: AudioSource) = apply { intent.putExtra(EXTRA_SOURCE, source) }
    fun setChannel(channel: AudioChannel) = apply { intent.putExtra(EXTRA_CHANNEL, channel) }
    fun setSampleRate(sampleRate: AudioSampleRate) = apply { intent.putExtra(EXTRA_SAMPLE_RATE, sampleRate) }
    fun setAutoStart(autoStart: Boolean) = apply { intent.putExtra(EXTRA_AUTO_START, autoStart) }
    fun setKeepDisplayOn(keepDisplayOn: Boolean) = apply { intent.putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn) }

    fun record() = activity.startActivityForResult(intent, requestCode)

    companion object {
        const val EXTRA_FILE_PATH = "filePath"
        const val EXTRA_COLOR = "color"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_CHANNEL = "channel"
        const val EXTRA_SAMPLE_RATE = "sampleRate"
        const val EXTRA_AUTO_START = "autoStart"
        const val EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn"

        @JvmStatic
        fun with(activity: Activity) = AndroidAudioRecorder(activity)
    }
}
