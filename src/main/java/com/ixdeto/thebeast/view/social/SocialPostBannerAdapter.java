/*
 * Shows a post's images as Banner pages, each inflated from banner_image with an image view and
 * two text views that act as a page counter. Binding loads the image source by Glide from the
 * superclass's mDatas list at the position. It then writes the total page count and the one-based
 * current page into those text views. A single view type is reported, so all pages share one
 * holder layout.
 */
package com.ixdeto.thebeast.view.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.PostItemsBean;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;

/**
 * 法尼带货帖里的配图图片
 */
public class SocialPostBannerAdapter extends BannerAdapter<PostItemsBean.FunnyImage, RecyclerView.ViewHolder> {

    private Context context;

    public SocialPostBannerAdapter(Context context, ArrayList<PostItemsBean.FunnyImage> listItems) {
        super(listItems);
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        // BannerUtils inflates banner_image against the parent so the page gets the parent's
        // layout parameters.
        return new BannerViewHolder(BannerUtils.getView(parent, R.layout.banner_image));

    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, PostItemsBean.FunnyImage data, int position, int size) {

        // The cast holds because onCreateHolder creates BannerViewHolder and nothing else.
        BannerViewHolder socialImageHolder= (BannerViewHolder) holder;
        Glide.with(context).load(mDatas.get(position).getSrc()).into(socialImageHolder.imageView);
        // Appending an empty string turns the count into text; passing the int directly would make
        // TextView treat it as a string resource id.
        socialImageHolder.tvIndicatorTotalNum.setText(size+"");
        // Position is zero-based, so the first of three pages shows 1 next to the total 3.
        socialImageHolder.tvIndicatorPosition.setText((position+1)+"");


    }
    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so one holder kind serves all pages.
        return 1;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tvIndicatorTotalNum, tvIndicatorPosition;

        public BannerViewHolder(@NonNull View view) {
            super(view);


            imageView = view.findViewById(R.id.image);
            tvIndicatorTotalNum = view.findViewById(R.id.tvIndicatorTotalNum);
            tvIndicatorPosition = view.findViewById(R.id.tvIndicatorPosition);

        }
    }

}
