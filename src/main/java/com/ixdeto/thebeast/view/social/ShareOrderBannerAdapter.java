/*
 * Feeds a Banner carousel from a list of image address strings. Each page is a
 * CornerRoundImageView built in code that fills its parent, crops to centre and has a background
 * drawable. Binding loads the string at the page position with Glide. The constructor's list
 * reference is handed to the superclass and also kept for binding.
 */
package com.ixdeto.thebeast.view.social;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.coustomview.CornerRoundImageView;
import com.ixdeto.thebeast.utils.UIUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 图片地址列表的Banner适配器
 */
public class ShareOrderBannerAdapter extends BannerAdapter<String, ShareOrderBannerAdapter.BannerViewHolder> {
    private Context mContext;
    private List<String> banner;

    public ShareOrderBannerAdapter(Context mContext, List<String> imageList) {
        super(imageList);
        this.mContext = mContext;
        this.banner = imageList;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        CornerRoundImageView imageView = new CornerRoundImageView(parent.getContext());
        // MATCH_PARENT in both directions makes each page image fill the banner's page area.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The background drawable is taken from the app resources through UIUtils rather than from
        // the parent's context.
        imageView.setBackground(UIUtils.getResources().getDrawable(R.drawable.bg_12_round));
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, String data, int position, int size) {
        // The address comes from the stored list at position, not from the data argument. Glide's
        // fitCenter transformation is applied to the loaded image, and the view's CENTER_CROP from
        // onCreateHolder then governs how it is drawn.
        Glide.with(mContext).load(banner.get(position)).fitCenter().into(holder.imageView);

    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        CornerRoundImageView imageView;

        public BannerViewHolder(@NonNull CornerRoundImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
