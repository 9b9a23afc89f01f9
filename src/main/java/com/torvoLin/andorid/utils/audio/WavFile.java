package com.torvoLin.andorid.utils.audio;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A 16-bit PCM WAV file as the recorder writes it: its format, its samples and the path that
 * writeToFilePath writes to. The written copy holds the sample frames in reverse order.
 */
public class WavFile {

    private final int channels;
    private final int sampleRate;
    /** Little-endian 16-bit samples, channels interleaved, whole frames only. */
    private final byte[] data;
    private String filePath;

    private WavFile(int channels, int sampleRate, byte[] data, String filePath) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.data = data;
        this.filePath = filePath;
    }

    /**
     * Returns null when no file lies at path, and throws when the file is not a 16-bit PCM WAV.
     * Chunks other than fmt and data are skipped.
     */
    public static WavFile readFromFilePath(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) return null;
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
            stream.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !chunkId(bytes, 0).equals("RIFF") || !chunkId(bytes, 8).equals("WAVE")) {
            throw new IOException("Not a RIFF/WAVE file: " + path);
        }
        int channels = 0;
        int sampleRate = 0;
        int offset = 12;
        while (offset + 8 <= bytes.length) {
            String id = chunkId(bytes, offset);
            int size = buffer.getInt(offset + 4);
            int start = offset + 8;
            if (size < 0 || size > bytes.length - start) throw new IOException("Truncated chunk " + id);
            if (id.equals("fmt ")) {
                if (size < 16 || buffer.getShort(start) != 1 || buffer.getShort(start + 14) != 16) {
                    throw new IOException("Not 16-bit PCM: " + path);
                }
                channels = buffer.getShort(start + 2);
                sampleRate = buffer.getInt(start + 4);
            } else if (id.equals("data")) {
                if (channels <= 0) throw new IOException("No fmt chunk before the data: " + path);
                byte[] data = Arrays.copyOfRange(bytes, start, start + size - size % (2 * channels));
                return new WavFile(channels, sampleRate, data, path);
            }
            offset = start + size + (size & 1);
        }
        throw new IOException("No data chunk: " + path);
    }

    private static String chunkId(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    /** One signed byte per sample, its high byte, channels interleaved as in the file. */
    public byte[] getSamplesAsBytes() {
        byte[] samples = new byte[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = data[2 * i + 1];
        }
        return samples;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** Writes a WAV of the same format at filePath, last sample frame first. */
    public void writeToFilePath() throws IOException {
        int frameSize = 2 * channels;
        ByteBuffer out = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(ascii("RIFF")).putInt(36 + data.length).put(ascii("WAVE"))
                .put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * frameSize)
                .putShort((short) frameSize).putShort((short) 16)
                .put(ascii("data")).putInt(data.length);
        for (int frame = data.length - frameSize; frame >= 0; frame -= frameSize) {
            out.put(data, frame, frameSize);
        }
        try (FileOutputStream stream = new FileOutputStream(filePath)) {
            stream.write(out.array());
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static void delete(String path, Context context) {
        new File(path).delete();
    }
}
