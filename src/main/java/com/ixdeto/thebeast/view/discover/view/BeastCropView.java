/*
 * Shows a bitmap decoded from a file path behind a fixed crop rectangle, lets the user drag and
 * pinch the image under it, and cuts out the pixels it covers. A single worker thread reads the
 * EXIF rotation and decodes a downsampled copy, then posts the result to the UI thread, where
 * setImageBitmap recomputes the layout. getDrawMatrix builds the image matrix from three parts:
 * the rotation, a base matrix that makes the image cover the crop rect, and a support matrix
 * holding the user's pan and zoom. Drag and pinch keep the mapped image covering the crop rect,
 * and saveCrop inverts the same matrix to find the source pixels.
 */
package com.ixdeto.thebeast.view.discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 功能: 裁剪图片
 */

public class BeastCropView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnLayoutChangeListener{
    private static final int LINE_COLOR = 0xffffffff;
    private static final int OUTER_MASK_COLOR = 0xffffffff;
    private static final int LINE_WIDTH_IN_DP = 1;
    protected ScaleGestureDetector mScaleGestureDetector;
    /**
     * Crop width divided by crop height; generateCropRect compares it with the available
     * width/height, so 1 gives a square and values above 1 a wider rect.
     */
    protected float mRatio = 1.F;
    /**
     * Inset in pixels on every side of the area the crop rect may use; it is applied only on the
     * next calculateProperties run.
     */
    protected float RectFPadding = 0.F;
    /**
     * Holds only the user's pan and zoom, applied last in view coordinates; calculateProperties
     * resets it, so a layout, ratio, rotation or bitmap change discards the gesture state.
     */
    protected Matrix mSupportMatrix;
    /**
     * Crop frame in view pixels, rebuilt by generateCropRect from the view size, padding and
     * ratio.
     */
    protected RectF mCropRect;
    protected int mLastX;
    protected int mLastY;
    protected Paint mPaint;
    /**
     * DRAG after a single-finger down, SCALE once more than one pointer is seen, null after up or
     * cancel; only DRAG lets ACTION_MOVE pan.
     */
    protected OPERATION mOperation;
    /**
     * Last decoded bitmap, kept so decodeImageForCropping can reuse it when asked for the same
     * path again.
     */
    private Bitmap mBitmap;
    private int mDisplayW;//显示宽度
    private int mDisplayH;//显示高度
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Scale and offset that make the (possibly rotated) image cover the crop rect at support scale
     * 1.
     */
    private Matrix mBaseMatrix;
    /**
     * Reused output of getDrawMatrix; each call overwrites it, so a returned reference is only
     * valid until the next call.
     */
    private Matrix mDrawMatrix;
    /**
     * Shared scratch rect returned by getDrawBoundary; callers read it immediately because the
     * next call overwrites it.
     */
    private RectF mBoundaryRect;
    /**
     * Scratch array filled by getValue on every read of a matrix entry.
     */
    private final float[] mMatrixValues = new float[9];
    private int mLineWidth;
    private Path mPath;
    private Bitmap origin;//图片裁剪前
    private Bitmap cropped;//图片裁剪后
    private onBitmapLoadListener iBitmapLoading = null;//加载图片的监听
    private boolean mEnableDrawCropWidget=true;
    private AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Upper bound for the support matrix scale, on top of the base cover scale.
     */
    private float mScaleMax=3.0f;
    private LocalMedia mLocalMedia;
    /**
     * Rotation in degrees, taken from EXIF on load or set by setImageRotation; only multiples of
     * 90 are handled as swapping width and height.
     */
    private int mRotation=0;
    /**
     * One worker, so decodes run one after another in submission order.
     */
    private final ExecutorService decodeImageThreadPool = Executors.newSingleThreadExecutor();
    private String mImagePath="";

    public BeastCropView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so the matrices, paint and rects exist before any layout or
        // draw.
        init();
    }

    public BeastCropView(final Context context) {
        this(context, null);
    }

    public BeastCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //在子线程中加载照片
    public void decodeImageForCropping(final String path,final IDecodeCallback callback) {
        // Shortcut only when mBitmap still holds a decode of this very path; it shows it again and
        // reports finish without touching the worker.
        if(mImagePath.equals(path)&&mBitmap!=null){
            setImageBitmap(mBitmap);
            if(iBitmapLoading!=null){
                iBitmapLoading.onLoadFinish();
            }
            return;
        }
        // All file access and decoding happen off the UI thread; every view state change below is
        // posted back.
        decodeImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //读取照片元数据中的旋转角度
                int rotate = 0;
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
                    // Only the three pure rotation tags map to an angle; mirrored and other
                    // orientations leave rotate at 0.
                    switch (orientation){
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    rotate = 0;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(path,options);
                int maxSizeOfGLSurface = getMaxTextureSize();
                int scale = 1;
                // Doubles the divisor until each side falls below the largest size reported by
                // getMaxTextureSize. Example: 9000 px wide with a 4096 limit goes 9000, 4500,
                // 2250, so scale ends at 4.
                while ((options.outWidth/scale)>=maxSizeOfGLSurface){
                    scale*=2;
                }
                while ((options.outHeight/scale)>=maxSizeOfGLSurface){
                    scale*=2;
                }
                // The decoder is asked for twice the computed divisor, so the example above
                // decodes at one eighth per side.
                options.inSampleSize= scale*2;
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(path,options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // When decoding fails no decode callback is made; the listener still gets
                // onLoadFinish on the UI thread.
                if(bitmap == null){
                    BeastCropView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if(iBitmapLoading!=null){
                                iBitmapLoading.onLoadFinish();
                            }
                        }
                    });
                    return;
                }
                final Bitmap decoded = bitmap;
                // Frees the previous decode on the UI thread, unless it is still shown.
                BeastCropView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mBitmap!=null&&mBitmap!=decoded&&mBitmap!=getOriginBitmap()&&!mBitmap.isRecycled()){
                            mBitmap.recycle();
                        }
                        mBitmap = decoded;
                    }
                });
                // Runs on the worker thread with the EXIF angle and the new bitmap; receivers must
                // post to the UI thread themselves, as setImagePath does.
                if(callback!=null){
                    callback.onDecoded(rotate,decoded);
                }
            }
        });
    }

    // 获取最大的纹理尺寸
    private static int getMaxTextureSize() {
        // Opens the default EGL display only to read config attributes, then terminates it before
        // returning.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        // Takes the largest EGL_MAX_PBUFFER_WIDTH over all configs as the size limit used when
        // choosing the sample size.
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        egl.eglTerminate(display);
        return maximumTextureSize;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The view size feeds generateCropRect; until the first layout it is 0, which is why the
        // crop rect is computed again here once the view has a size.
        mDisplayW = right-left;
        mDisplayH = bottom-top;
        if (getDrawable()!=null&&((BitmapDrawable)getDrawable()).getBitmap()!=null){
            calculateProperties(((BitmapDrawable)getDrawable()).getBitmap());
        }
    }

    private void init(){
        // The view itself receives the scale callbacks: onScaleBegin, onScale and onScaleEnd.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        mBaseMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mSupportMatrix = new Matrix();
        mLineWidth = (int) dipToPixels(LINE_WIDTH_IN_DP);
        mPaint = new Paint();
        mPath = new Path();
        mCropRect = new RectF();
        mBoundaryRect = new RectF();
        // MATRIX scale type makes the image view draw the drawable through setImageMatrix only,
        // which is what getDrawMatrix supplies.
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
    }

    private float dipToPixels(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so layout changes of a detached view do not trigger
        // calculateProperties.
        addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(this);
    }

    //裁剪比例设置
    public void setCropRatio(float ratio){
        // Same ratio does nothing; without a drawable the new ratio is used when the next bitmap
        // is set.
        if(this.mRatio==ratio){
            return;
        }
        this.mRatio = ratio;
        if(getDrawable() == null){
            return;
        }
        calculateProperties(((BitmapDrawable)getDrawable()).getBitmap());
        postInvalidate();
    }

    //设置照片角度
    public void setImageRotation(int rotation){
        // Same early return and deferred effect as setCropRatio; a new rotation resets the base
        // and support matrices through calculateProperties.
        if(this.mRotation==rotation){
            return;
        }
        this.mRotation = rotation;
        if(getDrawable() == null){
            return;
        }
        calculateProperties(((BitmapDrawable)getDrawable()).getBitmap());
        postInvalidate();
    }

    //设置裁剪框内边距
    public void setCropRectPadding(float padding){
        this.RectFPadding = padding;
    }

    public LocalMedia getLocalMedia() {
        return mLocalMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.mLocalMedia = localMedia;
    }

    //设置加载的照片
    public void setImagePath(final String path){
        // Empty or null paths are ignored and no listener callback is made.
        if(TextUtils.isEmpty(path)){
            return;
        }
        if(null!=iBitmapLoading){
            iBitmapLoading.onLoadPrepare();
        }
        // Clears the shown image and drops the cached reference without recycling it, so the
        // following decode does not take the same-path shortcut.
        setImageBitmap(null);
        if(mBitmap!=null){
            mBitmap=null;
        }
        decodeImageForCropping(path, new IDecodeCallback() {
            @Override
            public void onDecoded(final int rotation, final Bitmap bitmap) {
                BeastCropView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Path and rotation are stored before setImageBitmap because
                        // calculateProperties reads mRotation to size the base matrix.
                        mImagePath = path;
                        mRotation = rotation;
                        BeastCropView.this.setImageBitmap(bitmap);
                        if(null!=iBitmapLoading){
                            iBitmapLoading.onLoadFinish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Recomputes the crop rect and base matrix for the new bitmap before the image view takes
        // it; a null bitmap skips the recompute.
        calculateProperties(bm);
        super.setImageBitmap(bm);
    }

    public void setBitmapLoadingListener(onBitmapLoadListener load){
        iBitmapLoading = load;
    }

    protected void calculateProperties(Bitmap bitmap){
        if (bitmap == null) return ;
        // Both matrices start from identity so the result depends only on the current view size,
        // ratio, padding, rotation and bitmap.
        mSupportMatrix.reset();
        mBaseMatrix.reset();
        generateCropRect(mDisplayW,mDisplayH);//计算最大区域
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();
        boolean isImageRotated = isImageRotated();
        // For 90 and 270 degrees the displayed width is the bitmap height and vice versa.
        int w = isImageRotated?mImageHeight:mImageWidth;//图片宽度
        int h = isImageRotated?mImageWidth:mImageHeight;//图片高度
        mBoundaryRect.set(0,0,w,h);
        // The larger ratio makes the image cover the whole crop rect, and the offsets centre it. A
        // 1000x1000 crop rect at (0,200) and a 2000x1000 image give baseScale=1, dx=-500 and
        // dy=200. Drag and pinch clamping rely on this coverage.
        float baseScale = Math.max(mCropRect.width()/w, mCropRect.height()/h);
        int dx = (int) (mCropRect.left + mCropRect.width()/2F - w * baseScale / 2F);
        int dy = (int) (mCropRect.top + mCropRect.height()/2F - h * baseScale / 2F);
        mBaseMatrix.setScale(baseScale,baseScale);//缩放
        mBaseMatrix.postTranslate(dx,dy);
        mBaseMatrix.mapRect(mBoundaryRect);
        setImageMatrix(getDrawMatrix());
    }

    //照片旋转
    private boolean isImageRotated(){
        // Uses the remainder, so 450 counts as rotated, but negative angles such as -90 give -90
        // and are not treated as rotated.
        return (mRotation % 360 == 90) || mRotation % 360 ==270;
    }

    //生成裁剪最大区域
    private void generateCropRect(int viewW,int viewH){
        // cropWidth and cropHeight start as the padded free area and, in the branch below, become
        // the right and bottom edges rather than sizes.
        int cropWidth = viewW - (int) (RectFPadding*2F);
        int cropHeight = viewH - (int) (RectFPadding*2F);
        //如果可用区域宽高比例大于裁剪比例, 则以高度为准
        boolean useWidth = ((float) cropWidth / (float) cropHeight > mRatio) ? true : false;
        int inputW = (int) ((float) cropWidth/mRatio);
        int inputH = (int) ((float) cropHeight*mRatio);
        int cropX;
        int cropY;
        if(useWidth){
            // Wider-than-ratio case: inputH is the width allowed by the full height and ratio, and
            // the rect is centred horizontally, e.g. 1920x1080 at ratio 1 gives left 420 and right
            // 1500.
            cropX = (cropWidth - inputH)/2;
            cropY = 0;
            cropWidth = (cropWidth + inputH)/2;
        }else{
            cropX = 0;
            cropY = (cropHeight - inputW)/2;
            cropHeight = (cropHeight + inputW)/2;
        }
        // Shifts the rect by the padding, since the calculation above works in the padded area's
        // own coordinates.
        mCropRect.set(cropX + RectFPadding,cropY + RectFPadding,
                cropWidth + RectFPadding,cropHeight + RectFPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the widget disabled only the image is drawn.
        if(!mEnableDrawCropWidget){
            return;
        }
        if(getDrawable() == null){
            return;
        }
        /*****绘制裁剪框*******/
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(LINE_COLOR);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Four separate line segments form the frame, each starting with its own moveTo.
        mPath.reset();
        mPath.moveTo(mCropRect.left,mCropRect.top);
        mPath.lineTo(mCropRect.right,mCropRect.top);
        mPath.moveTo(mCropRect.left,mCropRect.top);
        mPath.lineTo(mCropRect.left,mCropRect.bottom);
        mPath.moveTo(mCropRect.right,mCropRect.top);
        mPath.lineTo(mCropRect.right,mCropRect.bottom);
        mPath.moveTo(mCropRect.right,mCropRect.bottom);
        mPath.lineTo(mCropRect.left,mCropRect.bottom);
        canvas.drawPath(mPath,mPaint);

        /*****绘制蒙版******/
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setStyle(Paint.Style.FILL);
        // Fills the area outside the crop rect in four pieces: full-width bands above and below,
        // and strips left and right limited to the crop rect's height; a piece is skipped when the
        // rect touches that view edge.
        if(mCropRect.top > 0){
            canvas.drawRect(0, 0,  getMeasuredWidth(), mCropRect.top, mPaint);
        }
        if(mCropRect.left > 0){
            canvas.drawRect(0, mCropRect.top,  mCropRect.left, mCropRect.bottom,  mPaint);
        }
        if(mCropRect.right < getMeasuredWidth()){
            canvas.drawRect(mCropRect.right , mCropRect.top,  getMeasuredWidth(), mCropRect.bottom, mPaint);
        }
        if(mCropRect.bottom < getMeasuredHeight()){
            canvas.drawRect(0, mCropRect.bottom,  getMeasuredWidth(), getMeasuredHeight(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events go only to the scale detector and skip the image view's own touch
        // handling; mOperation stays SCALE, so after one finger lifts the remaining one does not
        // pan until a fresh ACTION_DOWN.
        if(event.getPointerCount() > 1){
            mOperation = OPERATION.SCALE;
            return mScaleGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mOperation = OPERATION.DRAG;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if(mOperation == OPERATION.DRAG){
                    //图片移动
                    int movedX = x - mLastX;
                    int movedY = y - mLastY;

                    // Limits the move so no image edge crosses into the crop rect. Example: image
                    // left at 0, crop left at 0, a move of +30 would put the image's left edge
                    // inside the frame, so movedX becomes 0.
                    RectF rect = getDrawBoundary(getDrawMatrix());//图片的区域
                    if(rect.left + movedX > mCropRect.left){
                        movedX = (int) (mCropRect.left - rect.left);
                    }
                    else if(rect.right + movedX < mCropRect.right){
                        movedX = (int) (mCropRect.right - rect.right);
                    }
                    if(rect.top + movedY > mCropRect.top){
                        movedY = (int) ( mCropRect.top - rect.top);
                    }
                    else if(rect.bottom + movedY < mCropRect.bottom){
                        movedY = (int) (mCropRect.bottom - rect.bottom);
                    }
                    // Pan goes into the support matrix, after base and rotation, so the offsets
                    // are in view pixels.
                    mSupportMatrix.postTranslate(movedX,movedY);
                    setImageMatrix(getDrawMatrix());
                    // Updated after every applied move so each step uses the delta since the
                    // previous event.
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = 0;
                mLastY = 0;
                mOperation = null;
                break;
        }
        // Single-pointer events still reach the image view, which handles clickability.
        return super.onTouchEvent(event);
    }
    //获取原始图片
    public Bitmap getOriginBitmap(){
        // Assumes the drawable, when present, is a BitmapDrawable; any other drawable type would
        // fail the cast.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        return drawable==null?null:drawable.getBitmap();
    }

    public Bitmap saveCrop() throws OutOfMemoryError {
        if(getDrawable() == null){
            return null;
        }
        origin = getOriginBitmap();
        // The inverse of the full draw matrix maps the crop rect from view pixels back into
        // unrotated bitmap pixels.
        Matrix drawMatrix = getDrawMatrix();
        Matrix iMatrix = new Matrix();//逆矩阵
        drawMatrix.invert(iMatrix);//取反
        RectF cropRect = new RectF();
        iMatrix.mapRect(cropRect,mCropRect);
        // Float rounding can push the mapped rect slightly past the bitmap, so it is clipped to
        // the bitmap bounds before cutting.
        clampCropRect(cropRect,origin.getWidth(),origin.getHeight());
        Matrix rotateMatrix = new Matrix();
        if(mRotation % 360 != 0){
            // The cut region is rotated by the same angle around the bitmap centre, so the
            // returned bitmap appears as shown on screen.
            rotateMatrix.postRotate(mRotation,origin.getWidth()/2,origin.getHeight()/2);
        }
        // The new bitmap is kept in cropped so destroy can recycle it.
        cropped = Bitmap.createBitmap(origin, (int)cropRect.left,(int)cropRect.top,
                (int)cropRect.width(),(int)cropRect.height(), rotateMatrix, true);
        if(origin.isRecycled()){
            origin.recycle();
        }
        return cropped;
    }

    /**
     * Clips each edge separately and in place; a rect entirely outside the bitmap is not made
     * valid by this.
     */
    private void clampCropRect(RectF rect,int maxWidth,int maxHeight){
        if(rect.left < 0){
            rect.left = 0;
        }
        if(rect.top < 0){
            rect.top = 0;
        }
        if(rect.right > maxWidth){
            rect.right = maxWidth;
        }
        if(rect.bottom > maxHeight){
            rect.bottom = maxHeight;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();// 缩放因子
        // A factor of exactly 1 changes nothing, so the event is consumed without work.
        if(scaleFactor == 1F){
            return true;
        }
        float scale = getScale(mSupportMatrix);
        float focusX = detector.getFocusX();//手指中间点X坐标
        float focusY = detector.getFocusY();//手指中间点Y坐标
        // Already at a limit and pushing further: ignored. Otherwise the factor is cut to land
        // exactly on the limit, e.g. scale 2.8 with factor 1.2 gives 3.36, so the factor becomes
        // 3/2.8, about 1.071, for a scale of 3.
        if((scale <= 1F && scaleFactor < 1F)||(scale >= mScaleMax && scaleFactor > 1F)){
            return true;
        }
        if(scale * scaleFactor < 1F){
            scaleFactor = 1F / scale;
        }
        else if(scale * scaleFactor > mScaleMax){
            scaleFactor = mScaleMax / scale;
        }
        // Zooms around the point between the fingers in view coordinates, which can uncover part
        // of the crop rect.
        mSupportMatrix.postScale(scaleFactor,scaleFactor,focusX,focusY);
        RectF drawBoundary = getDrawBoundary(getDrawMatrix());
        float deltaX = 0,deltaY = 0;
        // Same edge rule as dragging: the shift puts back any image edge that moved inside the
        // crop rect.
        if(drawBoundary.left > mCropRect.left){
            deltaX = mCropRect.left - drawBoundary.left;
        }
        else if(drawBoundary.right < mCropRect.right){
            deltaX = mCropRect.right - drawBoundary.right;
        }
        if(drawBoundary.top > mCropRect.top){
            deltaY = mCropRect.top - drawBoundary.top;
        }
        else if(drawBoundary.bottom < mCropRect.bottom){
            deltaY = mCropRect.bottom - drawBoundary.bottom;
        }
        mSupportMatrix.postTranslate(deltaX,deltaY);
        setImageMatrix(getDrawMatrix());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    protected Matrix getDrawMatrix() {
        mDrawMatrix.reset();
        // Rotation is applied first, in bitmap coordinates, so base and support can treat the
        // result as an upright w by h image.
        if(mRotation % 360 !=0){
            boolean isImageRotated = isImageRotated();
            int w = isImageRotated?mImageHeight:mImageWidth;
            int h = isImageRotated?mImageWidth:mImageHeight;
            mDrawMatrix.postRotate(mRotation,mImageWidth/2,mImageHeight/2);
            // After a 90 or 270 rotation about the centre the bounds start at negative or shifted
            // coordinates; for 4000x3000 at 90 degrees they span x 500..3500 and y -500..3500, and
            // the shift of (-500, 500) brings them to 0..3000 and 0..4000.
            if(isImageRotated){
                int dx = (w - mImageWidth)/2;
                int dy = (h - mImageHeight)/2;
                mDrawMatrix.postTranslate(dx,dy);
            }
        }
        // Order matters: rotation, then base cover fit, then the user's support transform in view
        // space.
        mDrawMatrix.postConcat(mBaseMatrix);
        mDrawMatrix.postConcat(mSupportMatrix);
        return mDrawMatrix;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = getScale(mSupportMatrix);
        // onScale stops at 1, but a support scale that still ends below 1 is animated back to 1
        // around the image's centre.
        if(scale < 1){
            RectF drawBoundary = getDrawBoundary(getDrawMatrix());
            post(new AnimatedZoomRunnable(scale,1F,drawBoundary.centerX(),
                    drawBoundary.centerY()));
        }
    }

    //获取绘制矩阵边界
    protected RectF getDrawBoundary(Matrix matrix){
        Drawable drawable = getDrawable();
        if(drawable == null){
            // Without a drawable the shared rect is returned as last computed.
            return mBoundaryRect;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Uses the drawable's unrotated intrinsic size, because the matrix passed in already
        // contains the rotation.
        mBoundaryRect.set(0,0,w,h);
        matrix.mapRect(mBoundaryRect);
        return mBoundaryRect;
    }

    public float getScale(Matrix matrix){
        // Length of the first column of the matrix, which is the uniform scale factor even when
        // rotation is present.
        return (float) Math.sqrt((float) Math.pow(getValue(matrix, Matrix.MSCALE_X), 2) + (float) Math.pow(getValue(matrix, Matrix.MSKEW_Y), 2));
    }

    private float getValue(Matrix matrix,int which){
        matrix.getValues(mMatrixValues);
        return mMatrixValues[which];
    }

    public void enableDrawCropWidget(boolean enable){
        this.mEnableDrawCropWidget = enable;
    }

    public void destroy(){
        // After shutdown, further calls to decodeImageForCropping cannot submit work to the
        // executor.
        decodeImageThreadPool.shutdown();
        if(mBitmap!=null&&!mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap=null;
        }
        if(origin!=null&&!origin.isRecycled()){
            origin.recycle();
            origin=null;
        }
        if(cropped!=null&&!cropped.isRecycled()){
            cropped.recycle();
            cropped=null;
        }
    }

    /**
     * Moves the support scale from the start to the target value over 200 ms, one step per
     * animation frame.
     */
    private class AnimatedZoomRunnable implements Runnable {

        private final float mFocalX, mFocalY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        public AnimatedZoomRunnable(final float currentZoom, final float targetZoom, final float focalX, final float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = System.currentTimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            float t = interpolate();
            // Example: start 0.98, target 1 and interpolated t of 0.5 give 0.99 for this frame.
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // Divides by the current scale so the post-multiplied step leaves the support matrix
            // at exactly the interpolated value.
            float deltaScale = scale / getScale(mSupportMatrix);
            mSupportMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            setImageMatrix(getDrawMatrix());

            // We haven't hit our target scale yet, so post ourselves again
            if (t < 1f) {
                BeastCropView.this.postOnAnimation(this);
            }
        }

        private float interpolate() {
            // Elapsed time divided by 200 ms, capped at 1 so the last frame lands on the target.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) * 1f / 200);
            return sInterpolator.getInterpolation(t);
        }
    }

    public enum Type {
        CENTER_CROP, CENTER_INSIDE
    }

    protected enum OPERATION {
        DRAG, SCALE;
    }

    /**
     * onLoadPrepare comes from setImagePath before decoding; onLoadFinish comes on the UI thread
     * after the image is shown, reused, or the decode failed.
     */
    public interface onBitmapLoadListener{
        void onLoadPrepare();
        void onLoadFinish();
    }

    /**
     * Receives the EXIF angle in degrees (0, 90, 180 or 270) and the decoded bitmap on the worker
     * thread.
     */
    public interface IDecodeCallback{
        void onDecoded(int rotate, Bitmap bitmap);
    }
}
