/*
 * Supplies a Banner carousel with pages built from a list of FunnyBean.Banner entries. Each page
 * is inflated from item_card_image_view, and its image is loaded by Glide from the entry's image
 * source. The constructor's list reference goes to the BannerAdapter superclass and is also kept
 * here, and binding reads this kept list by position rather than the data argument.
 */
package com.ixdeto.thebeast.view.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.FunnyBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 法尼带货帖的Banner适配器
 */
public class ImageAdapter extends BannerAdapter<FunnyBean.Banner, ImageAdapter.BannerViewHolder> {
    private Context mContext;
    private List<FunnyBean.Banner> banner;

    public ImageAdapter(Context mContext,List<FunnyBean.Banner> banner) {
        super(banner);
        this.mContext = mContext;
        this.banner = banner;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a LinearLayout or this cast throws; attachToRoot is false
        // because the RecyclerView adds the view itself.
        return new BannerViewHolder((LinearLayout) LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_card_image_view, parent, false));
    }

    @Override
    public void onBindView(BannerViewHolder holder, FunnyBean.Banner data, int position, int size) {
        // Looks up the entry in the stored list at position, so that list must still hold this
        // index when the page binds.
        Glide.with(mContext).load(banner.get(position).getImage().getSrc()).into(holder.imageView);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_Items;
        ImageView imageView;

        public BannerViewHolder(@NonNull LinearLayout ll_Items) {
            super(ll_Items);
            this.ll_Items = ll_Items;
            // The image view is found once per holder, so binding does no view search.
            imageView = ll_Items.findViewById(R.id.iv_mainImage);

        }
    }
}
