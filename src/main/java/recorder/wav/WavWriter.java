package recorder.wav;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps raw 16-bit little-endian PCM in a WAV (RIFF) file.
 */
public class WavWriter {

    /**
     * Writes the 44-byte header, then the PCM bytes as they are. channelMask is the
     * AudioFormat.CHANNEL_IN_* mask of the data; the header only needs the channel count.
     */
    public static void writeWav(int sampleRate, int channelMask, int channels, File pcmFile, File wavFile)
            throws IOException {
        long dataLength = pcmFile.length();
        int byteRate = sampleRate * channels * 2;
        try (InputStream in = new FileInputStream(pcmFile);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wavFile), 65536)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, (int) (36 + dataLength));
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, sampleRate);
            writeInt(out, byteRate);
            writeShort(out, channels * 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, (int) dataLength);
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
