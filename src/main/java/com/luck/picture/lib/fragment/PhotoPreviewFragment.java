/*
 * Shows one selected picture in a preview. The LocalMedia given to newInstance travels through the
 * fragment arguments and is read back in onCreate; onCreateView then binds the views and starts
 * loading. Loading picks the file that reflects the latest edit: compressed first, then cropped,
 * then the original. Uncompressed GIFs go to PhotoView as animations. Everything else is decoded
 * to a bitmap that lands either in PhotoView or, for long pictures, in the subsampling view. The
 * remaining overrides call super and then forward lifecycle and visibility events to the Sensors
 * analytics helper.
 */
package com.luck.picture.lib.fragment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 图片浏览
 */
public class PhotoPreviewFragment extends Fragment {

    private static final String KEY_LOCAL_MEDIA = "KEY_LOCAL_MEDIA";
    private PhotoView imageView;
    private LocalMedia mLocalMedia;
    private SubsamplingScaleImageView longImg;

    /**
     * The media goes in as a Parcelable argument so it survives the system recreating the
     * fragment; build the fragment through this method, since onCreate calls getArguments()
     * without a null check.
     */
    public static PhotoPreviewFragment newInstance(LocalMedia localMedia) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_LOCAL_MEDIA, localMedia);
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalMedia = getArguments().getParcelable(KEY_LOCAL_MEDIA);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.picture_image_preview, container, false);
        findViews(rootView);
        // findViews must run first, because loadImage writes to both views as soon as media is
        // present.
        loadImage();
        return rootView;
    }

    private void loadImage() {
        if (mLocalMedia != null) {
            String pictureType = mLocalMedia.getPictureType();
            String path;
            // Path choice: media that is cropped but not compressed uses the crop output; any
            // compressed media, cropped or not, uses the compressed file; otherwise the original
            // path is used.
            if (mLocalMedia.isCut() && !mLocalMedia.isCompressed()) {
                // 裁剪过
                path = mLocalMedia.getCutPath();
            } else if (mLocalMedia.isCompressed() || (mLocalMedia.isCut() && mLocalMedia.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = mLocalMedia.getCompressPath();
            } else {
                path = mLocalMedia.getPath();
            }
            boolean isGif = PictureMimeType.isGif(pictureType);
            final boolean eqLongImg = PictureMimeType.isLongImg(mLocalMedia);
            // Exactly one of the two views is visible: a long non-GIF picture uses the subsampling
            // view, and everything else, including long GIFs, uses PhotoView.
            imageView.setVisibility(eqLongImg && !isGif ? View.GONE : View.VISIBLE);
            longImg.setVisibility(eqLongImg && !isGif ? View.VISIBLE : View.GONE);
            // GIFs are decoded as animations only while uncompressed, and those loads skip the
            // disk cache; a compressed GIF falls to the bitmap branch and shows as a still image.
            if (isGif && !mLocalMedia.isCompressed()) {
                Glide.with(getActivity())
                        .load(path)
                        .asGif()
                        .override(480, 800)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                Glide.with(getActivity())
                        .load(path)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>(480, 800) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (eqLongImg) {
                                    displayLongPic(resource, longImg);
                                } else {
                                    imageView.setImageBitmap(resource);
                                }
                            }
                        });
            }
        }
    }

    private void findViews(View rootView) {
        imageView = rootView.findViewById(R.id.preview_image);
        longImg = rootView.findViewById(R.id.longImg);
    }

    /**
     * 加载长图
     *
     * @param bmp     bitmap
     * @param longImg longImgView
     */
    private void displayLongPic(Bitmap bmp, SubsamplingScaleImageView longImg) {

        // Enables pinch, quick-scale and pan gestures, with a 100 ms double-tap zoom; center-crop
        // minimum scaling means a tall picture fills the view's width.
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setPanEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImg.setDoubleTapZoomDpi(2);
        // ImageSource.cachedBitmap tells the view the bitmap is shared, so the view does not
        // recycle it; the initial state is anchored at point (0,0) with orientation 0.
        longImg.setImage(ImageSource.cachedBitmap(bmp), new ImageViewState(0, new PointF(0, 0), 0));
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Analytics hook: each of these overrides calls super first and then reports the event to
        // SensorsDataAutoTrackHelper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
