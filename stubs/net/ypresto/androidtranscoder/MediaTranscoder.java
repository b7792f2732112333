/*
 * Plain stand-in for the android-transcoder fork's net.ypresto.androidtranscoder.MediaTranscoder
 * (not served by any registry). It does NOT re-encode: it copies the input video unchanged to the
 * output path, reports the input's rotation (the fork's extra callback) and completion, on the
 * looper of the calling thread (the main looper if it has none), like the real one.
 */
package net.ypresto.androidtranscoder;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaTranscoder {

    private static volatile MediaTranscoder instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);

        /** The input video's rotation in degrees, as the metadata gives it. */
        void onTranscodeGetRotation(String rotation);
    }

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       MediaFormatStrategy outFormatStrategy, final Listener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        // Read through a stream made now, while the caller's descriptor is surely open.
        final InputStream in = new FileInputStream(inFileDescriptor);
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final String rotation = readRotation(inFileDescriptor);
                try {
                    copy(in, outPath);
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                    throw e;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTranscodeGetRotation(rotation);
                        listener.onTranscodeProgress(1.0);
                        listener.onTranscodeCompleted();
                    }
                });
                return null;
            }
        });
    }

    private static String readRotation(FileDescriptor fd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void copy(InputStream in, String outPath) throws IOException {
        OutputStream out = new FileOutputStream(outPath);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
