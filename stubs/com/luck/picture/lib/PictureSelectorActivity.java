/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelectorActivity (the forked
 * module is not served by any registry): instead of its own gallery grid it opens the system
 * picker for the "chooseMode" kind, copies each returned item into the app's cache dir and answers
 * RESULT_OK with the current picks ("selectionMedia") plus the new ones, at most "maxSelectNum",
 * as a Serializable ArrayList<LocalMedia> under "extra_result_media"; RESULT_CANCELED when the
 * picker is cancelled.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private int maxSelectNum;
    private final ArrayList<LocalMedia> selection = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks beyond maxSelectNum are dropped here without notice, whereas the real
        // PictureSelector grid refuses the extra pick when it is tapped and shows a toast.
        maxSelectNum = Math.max(1, getIntent().getIntExtra("maxSelectNum", 9));
        Serializable current = getIntent().getSerializableExtra("selectionMedia");
        if (current instanceof List) {
            for (Object item : (List<Object>) current) {
                if (item instanceof LocalMedia) {
                    selection.add((LocalMedia) item);
                }
            }
        }
        if (savedInstanceState == null) {
            openPicker(getIntent().getIntExtra("chooseMode", PictureMimeType.TYPE_ALL));
        }
    }

    private void openPicker(int chooseMode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        switch (chooseMode) {
            case PictureMimeType.TYPE_IMAGE:
                intent.setType("image/*");
                break;
            case PictureMimeType.TYPE_VIDEO:
                intent.setType("video/*");
                break;
            case PictureMimeType.TYPE_AUDIO:
                intent.setType("audio/*");
                break;
            default:
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
                break;
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Copying may take a while for videos: off the main thread, then answer on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> result = new ArrayList<>(selection);
                for (Uri uri : uris) {
                    if (result.size() >= maxSelectNum) {
                        break;
                    }
                    LocalMedia media = toLocalMedia(uri);
                    if (media != null) {
                        result.add(media);
                    }
                }
                while (result.size() > maxSelectNum) {
                    result.remove(result.size() - 1);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent answer = new Intent();
                        answer.putExtra("extra_result_media", result);
                        setResult(RESULT_OK, answer);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The picked item as a file in the cache dir, with its kind, size and length; null if unreadable. */
    private LocalMedia toLocalMedia(Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = getContentResolver();
        String type = resolver.getType(uri);
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type == null) {
            type = "image/jpeg";
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        // Each pick becomes a fresh copy in the cache dir, whereas the real activity returns the
        // media file's own path as read from the media store.
        File file = new File(dir, "media_" + System.nanoTime() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setPictureType(type);
        if (type.startsWith("video")) {
            media.setMimeType(PictureMimeType.TYPE_VIDEO);
            media.setDuration(readDuration(file));
        } else if (type.startsWith("audio")) {
            media.setMimeType(PictureMimeType.TYPE_AUDIO);
            media.setDuration(readDuration(file));
        } else {
            media.setMimeType(PictureMimeType.TYPE_IMAGE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(Math.max(0, options.outWidth));
            media.setHeight(Math.max(0, options.outHeight));
        }
        return media;
    }

    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }
}
