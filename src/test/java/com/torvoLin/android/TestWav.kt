package com.torvoLin.android

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes a 48 kHz 16-bit stereo WAV, as the recorder does, with a padded LIST chunk before the
 * data. Frame i holds the samples (i * 256 + 1, -i * 256), so their high bytes are i and -i.
 */
fun writeStereoWav(file: File, frames: Int) {
    val buffer = ByteBuffer.allocate(56 + frames * 4).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(48 + frames * 4).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(2).putInt(48000).putInt(192000)
        .putShort(4).putShort(16)
        .put("LIST".toByteArray()).putInt(3).put(byteArrayOf(1, 2, 3, 0))
        .put("data".toByteArray()).putInt(frames * 4)
    for (i in 0 until frames) buffer.putShort((i * 256 + 1).toShort()).putShort((-i * 256).toShort())
    file.writeBytes(buffer.array())
}
