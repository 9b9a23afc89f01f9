/* Part of the stand-in for the recorder library (see AndroidAudioRecorder.kt). */
package cafe.adriel.androidaudiorecorder.model

/** A sample rate in Hz. */
enum class AudioSampleRate(val sampleRate: Int) {
    HZ_48000(48000)
}
