/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureExternalPreviewActivity (the
 * forked module is not served by any registry): pages through the "previewSelectList" pictures
 * from "position", lets the user delete the one shown, and on back answers with what is left of
 * the list under "previewSelectList".
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureExternalPreviewActivity extends Activity {

    private final ArrayList<LocalMedia> images = new ArrayList<>();
    private ViewPager viewPager;
    private TextView title;
    private PreviewAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int themeStyle = getIntent().getIntExtra("themeStyle", 0);
        if (themeStyle != 0) {
            setTheme(themeStyle);
        }
        super.onCreate(savedInstanceState);
        Serializable list = getIntent().getSerializableExtra("previewSelectList");
        if (list instanceof List) {
            for (Object item : (List<Object>) list) {
                if (item instanceof LocalMedia) {
                    images.add((LocalMedia) item);
                }
            }
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        Button delete = new Button(this);
        delete.setText("Delete");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        root.addView(delete, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        adapter = new PreviewAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        updateTitle();
    }

    private void updateTitle() {
        title.setText(images.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + images.size());
    }

    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        int position = viewPager.getCurrentItem();
        images.remove(position);
        if (images.isEmpty()) {
            answerAndFinish();
            return;
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(Math.min(position, images.size() - 1), false);
        updateTitle();
    }

    private void answerAndFinish() {
        Intent data = new Intent();
        data.putExtra("previewSelectList", images);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        answerAndFinish();
    }

    /** The picture at path, scaled down to about the screen size; null when it can't be read. */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                || options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LocalMedia media = images.get(position);
            String path = media.isCut() && media.getCutPath() != null ? media.getCutPath()
                    : media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath()
                    : media.getPath();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page is decoded here with BitmapFactory on the main thread, so an http path
            // gives an empty page; PictureSelector 2.x loads its preview pictures with Glide, web
            // addresses included.
            imageView.setImageBitmap(decode(path));
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after a deletion.
            return POSITION_NONE;
        }
    }
}
