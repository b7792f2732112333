/*
 * Stand-in for the first-party JNI module com.wenhaoxia.lamelibrary.LameLib (never published):
 * converts a raw PCM file (16-bit signed little-endian samples) to MP3. The encoding is done by the
 * served pure-Java LAME port de.sciss:jump3r. Runs on the calling thread and reports through the
 * callback.
 */
package com.wenhaoxia.lamelibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class LameLib {

    public static final int ERROR_CODE_FILE_NOT_FOUND = 1;
    public static final int ERROR_CODE_IO = 2;
    public static final int ERROR_CODE_ENCODE = 3;

    private static final int BITRATE_KBPS = 128;

    public interface Callback {
        void onStart();

        void onProgressChange(long inTotalRead, long outTotalWrite);

        void onFinished();

        void onError(int errorCode, String errorMessage);
    }

    /** Input description: channel count and sample rate of the PCM file. */
    public static class Operation {
        public int channel = 1;
        public int inSampleRateHZ = 44100;
    }

    private final Callback callback;

    public LameLib(Callback callback) {
        this.callback = callback;
    }

    public void convert(File pcmFile, File mp3File, Operation operation) {
        if (pcmFile == null || !pcmFile.exists()) {
            callback.onError(ERROR_CODE_FILE_NOT_FOUND, "PCM file not found");
            return;
        }
        LameEncoder encoder;
        try {
            AudioFormat source = new AudioFormat(operation.inSampleRateHZ, 16, operation.channel, true, false);
            encoder = new LameEncoder(source, BITRATE_KBPS, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
        } catch (RuntimeException e) {
            callback.onError(ERROR_CODE_ENCODE, String.valueOf(e.getMessage()));
            return;
        }
        callback.onStart();
        long totalRead = 0;
        long totalWritten = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(pcmFile));
            out = new BufferedOutputStream(new FileOutputStream(mp3File));
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int read;
            while ((read = readFully(in, pcm)) > 0) {
                int written = encoder.encodeBuffer(pcm, 0, read, mp3);
                if (written < 0) {
                    throw new IllegalStateException("encoder error " + written);
                }
                out.write(mp3, 0, written);
                totalRead += read;
                totalWritten += written;
                callback.onProgressChange(totalRead, totalWritten);
            }
            int written = encoder.encodeFinish(mp3);
            if (written > 0) {
                out.write(mp3, 0, written);
                totalWritten += written;
            }
            out.flush();
        } catch (IOException e) {
            closeQuietly(in);
            closeQuietly(out);
            encoder.close();
            callback.onError(ERROR_CODE_IO, String.valueOf(e.getMessage()));
            return;
        } catch (RuntimeException e) {
            closeQuietly(in);
            closeQuietly(out);
            encoder.close();
            callback.onError(ERROR_CODE_ENCODE, String.valueOf(e.getMessage()));
            return;
        }
        closeQuietly(in);
        closeQuietly(out);
        encoder.close();
        callback.onProgressChange(totalRead, totalWritten);
        callback.onFinished();
    }

    /** Fills the buffer unless the file ends; returns the bytes read (0 at the end). */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
