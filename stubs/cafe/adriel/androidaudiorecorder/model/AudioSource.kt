/* Part of the stand-in for the recorder library (see AndroidAudioRecorder.kt). */
package cafe.adriel.androidaudiorecorder.model

import android.media.MediaRecorder

/** An audio source of android.media.MediaRecorder.AudioSource. */
enum class AudioSource(val source: Int) {
    MIC(MediaRecorder.AudioSource.MIC)
}
