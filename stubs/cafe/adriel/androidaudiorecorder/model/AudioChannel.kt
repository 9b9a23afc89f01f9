/* Part of the stand-in for the recorder library (see AndroidAudioRecorder.kt). */
package cafe.adriel.androidaudiorecorder.model

import android.media.AudioFormat

/** An input channel mask of android.media.AudioFormat. */
enum class AudioChannel(val channel: Int) {
    STEREO(AudioFormat.CHANNEL_IN_STEREO)
}
