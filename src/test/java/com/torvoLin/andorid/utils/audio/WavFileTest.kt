/*
 * Runs WavFile against files in a temporary folder. High bytes from the stereo helper must come
 * back interleaved. A written copy must keep the header format but reverse the frames. A missing
 * path must give null, and a non-WAV file must throw.
 */
package com.torvoLin.andorid.utils.audio

import com.torvoLin.android.writeStereoWav
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.IOException

class WavFileTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun readsSamplesAndWritesThemReversed() {
        val recording = folder.newFile("recorded.wav")
        writeStereoWav(recording, 3)

        val wav = WavFile.readFromFilePath(recording.path)
        // Three frames from writeStereoWav give high bytes (0, 0), (1, -1), (2, -2). The helper's
        // LIST chunk must be skipped to reach them.
        assertArrayEquals(byteArrayOf(0, 0, 1, -1, 2, -2), wav.samplesAsBytes)

        wav.filePath = folder.root.path + "/reversed.wav"
        wav.writeToFilePath()
        val reversed = folder.root.resolve("reversed.wav").readBytes()
        // Same format in the header, frames last to first.
        assertArrayEquals(recording.readBytes().copyOfRange(20, 36), reversed.copyOfRange(20, 36))
        assertArrayEquals(byteArrayOf(2, -2, 1, -1, 0, 0), WavFile.readFromFilePath(wav.filePath).samplesAsBytes)
    }

    @Test
    fun missingFileIsNullAndOtherFilesThrow() {
        assertNull(WavFile.readFromFilePath(folder.root.path + "/none.wav"))
        val text = folder.newFile("text.wav")
        text.writeText("not a wave file at all")
        assertThrows(IOException::class.java) { WavFile.readFromFilePath(text.path) }
    }
}
