/*
 * Scans codes from the live camera preview and acts on the first text read. The camera runs only
 * while the activity is resumed and its preview surface exists, so both onResume and
 * surfaceCreated try to open it. Preview frames arrive on the main thread. At most one frame at a
 * time is handed to a background decode thread, which posts any decoded text back to the main
 * thread. handleResult then closes the camera, sets handled so later frames are ignored, and
 * routes the text. If nothing can open the text, the camera restarts and scanning goes on.
 */
package com.ixdeto.thebeast.view.scan.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixdeto.thebeast.Constant;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.base.BaseSlidingActivity;
import com.ixdeto.thebeast.base.BeastWebviewActivity;
import com.ixdeto.thebeast.coustomview.BeastHeaderView;
import com.ixdeto.thebeast.jsbridge.BeastJsCallback;
import com.ixdeto.thebeast.utils.BeastTrackUtils;
import com.ixdeto.thebeast.utils.GsonUtils;
import com.ixdeto.thebeast.utils.PreferenceUtils;
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Scan screen: the camera preview is decoded with zxing until a code is read.
 * The text then goes, in this order, to the web page that asked for the scan (mScanFunction with
 * callbackId, set by BaseJSActivity.openScan), back to a caller that started this screen for a
 * result (extra "qrscan_result"), or is opened here: an app deep link, a page whose address
 * starts with one of the server-configured QR prefixes, or a product code's detail page.
 */
public class CaptureActivity extends BaseSlidingActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Result extra for callers that start this screen for a result.
     */
    public static final String EXTRA_QRSCAN_RESULT = "qrscan_result";

    /**
     * The whole trimmed text must be PROD followed only by digits: "PROD12345" matches, "PROD12A"
     * does not.
     */
    private static final Pattern PRODUCT_CODE = Pattern.compile("^PROD\\d+$");

    /**
     * Web page callback for the scan result, handed over by BaseJSActivity before start.
     */
    public static BeastJsCallback mScanFunction;
    /**
     * The id for the page's callback. It is set and cleared together with mScanFunction.
     */
    public static String callbackId;

    /**
     * Static, so the tracking settings outlive a single screen instance until setBeastTrackerInfo
     * changes them.
     */
    private static boolean sTrackEnabled;
    private static String sTrackPage;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Whether the preview surface currently exists; onResume needs it to know whether it can open
     * the camera itself.
     */
    private boolean hasSurface;
    /**
     * Written on the decode thread and read on the main thread, hence volatile. While it is true,
     * new frames are dropped.
     */
    private volatile boolean decoding;
    /**
     * Touched only on the main thread. It blocks further frames and duplicate results once a code
     * is taken.
     */
    private boolean handled;
    /**
     * Used only from the decode thread, one frame at a time.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tracking settings for the scan page, given by BeastTrackUtils when it starts. The page is
     * reported through BeastTrackUtils, which already holds the tracker address, member and
     * marketing channel, so only the switch and the page name are kept.
     */
    public static void setBeastTrackerInfo(boolean enabled, String url, String page, String memberId, String marketing) {
        sTrackEnabled = enabled;
        sTrackPage = page;
    }

    @Override
    public int initLayout() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        surfaceView = findViewById(R.id.surfaceViewCapture);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void initHeaderView() {
        BeastHeaderView headerView = findViewById(R.id.header_view);
        headerView.setLeftDrawable(R.mipmap.ic_back);
        headerView.setMiddleText("扫一扫");
        headerView.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Leaving without a result drops the web page's callback, so a later scan started from
     * elsewhere does not answer that page.
     */
    @Override
    public void onBackPressed() {
        mScanFunction = null;
        callbackId = null;
        super.onBackPressed();
    }

    @Override
    public void initData() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limits the reader to these eight formats; any other symbology in view is not reported.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        hints.put(DecodeHintType.CHARACTER_SET, ConstantsValues.CHARSET);
        // These hints stay in force for every decodeWithState call.
        multiFormatReader.setHints(hints);
    }

    @Override
    public void refreshCartSize() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The decode thread and its handler exist before any preview frame can reach
        // onPreviewFrame.
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms scanning each time the screen comes back to the front.
        handled = false;
        // If the surface survived the pause, it is reopened here; otherwise surfaceCreated opens
        // the camera when the surface appears.
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
        if (sTrackEnabled && sTrackPage != null) {
            BeastTrackUtils.onPageStart(sTrackPage);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened on resume.
        closeCamera();
        if (sTrackEnabled && sTrackPage != null) {
            BeastTrackUtils.onPageEnd(sTrackPage);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (decodeThread != null) {
            // Decode jobs still waiting in the queue are discarded when the thread quits.
            decodeThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // openCamera returns at once if onResume already opened the camera.
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // Opens the first back-facing camera; it returns null when the device has none.
            camera = Camera.open();
            if (camera == null) {
                ToastUtil.showToast(this, "无法打开相机");
                return;
            }
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview for portrait. The frame bytes stay in sensor
            // orientation, which is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
            // Frames are delivered on the thread that opened the camera, here the main thread, so
            // handled and decoding are read there.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            ZXLogUtils.e(e);
            // Releases a half-opened camera so that a later attempt can open it again.
            closeCamera();
            ToastUtil.showToast(this, "无法打开相机，请检查相机权限");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera previewCamera) {
        // Drops frames once a result is taken or while a decode is running, so at most one frame
        // is in flight.
        if (handled || decoding || data == null || previewCamera == null) {
            return;
        }
        Camera.Size size = previewCamera.getParameters().getPreviewSize();
        if (size == null) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        // Set on the main thread before posting, so the very next frame already sees the decode as
        // busy.
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared after every attempt, whether or not it succeeded. Only a successful read
                // is posted back to the main thread.
                decoding = false;
                if (text != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(text);
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes the luminance plane of an NV21 frame, first as delivered, then turned a quarter
     * (the preview is landscape while the screen is portrait, which matters for bar codes).
     */
    private String decode(byte[] data, int width, int height) {
        // An NV21 frame starts with the width × height luminance bytes; a shorter buffer cannot
        // hold them.
        if (data.length < width * height) {
            return null;
        }
        String text = decodeLuminance(data, width, height);
        if (text == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates a quarter turn clockwise: pixel (x, y) lands in row x, column height
                    // − 1 − y of a height-wide image. For width 4 and height 2, pixel (0, 1) goes
                    // to index 0 and pixel (0, 0) to index 1.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // The width and height are swapped to match the rotated buffer.
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private String decodeLuminance(byte[] luminance, int width, int height) {
        // The whole frame is searched, with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after each attempt, success or failure, so no state carries over to the next
            // frame.
            multiFormatReader.reset();
        }
    }

    private void handleResult(String text) {
        // A frame queued before handled was set can still post a result; this guard drops it.
        if (handled || StringUtils.isBlank(text)) {
            return;
        }
        handled = true;
        closeCamera();
        text = text.trim();
        if (mScanFunction != null) {
            // The statics are copied and cleared before the callback runs, so the page is answered
            // only once.
            BeastJsCallback function = mScanFunction;
            String id = callbackId;
            mScanFunction = null;
            callbackId = null;
            // The text is sent as a JSON string: abc arrives as "abc" in quotes, with any special
            // characters escaped.
            function.onCallBack(GsonUtils.INSTANCE.getMGson().toJson(text), id);
            finish();
            return;
        }
        // A calling activity exists only when this screen was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_QRSCAN_RESULT, text));
            finish();
            return;
        }
        if (openScanResult(text)) {
            finish();
        } else {
            ToastUtil.showToast(this, "无法识别该二维码");
            // Unrecognised text re-arms the scanner and reopens the camera if the surface is still
            // there.
            handled = false;
            if (hasSurface) {
                openCamera(surfaceView.getHolder());
            }
        }
    }

    private boolean openScanResult(String text) {
        // A text starting with the app link prefix is opened as a view intent on the whole text.
        if (text.startsWith(Constant.INSTANCE.getBEAST_APP())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            return true;
        }
        // The prefixes are copied and tested in order; the first one matching opens the text in
        // the web screen.
        List<String> prefixes = new ArrayList<>(PreferenceUtils.INSTANCE.get_QRCODE_PREFIX_LIST(this));
        for (String prefix : prefixes) {
            if (!StringUtils.isEmpty(prefix) && text.startsWith(prefix)) {
                Intent intent = new Intent(this, BeastWebviewActivity.class);
                intent.putExtra(Constant.INSTANCE.getWEBVIEW_URL(), text);
                startActivity(intent);
                return true;
            }
        }
        if (PRODUCT_CODE.matcher(text).matches()) {
            Intent intent = new Intent(this, ProductDetailSlidingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(Constant.INSTANCE.getPRODUCT_ID(), text);
            // The product screen gets an empty channel and is told that the product came from a
            // scan.
            bundle.putString(Constant.INSTANCE.getPRODUCT_CHANNEL(), "");
            bundle.putBoolean(Constant.INSTANCE.getPRODUCT_SCAN(), true);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        // Returning false makes handleResult show a toast and resume scanning.
        return false;
    }
}
