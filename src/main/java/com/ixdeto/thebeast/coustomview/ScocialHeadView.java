/*
 * A reusable app header bar that inflates one layout and arranges a left slot, a middle title and
 * a right slot, each with a second left or right position. When built from XML, setupView reads
 * the BeastHeaderView attributes in a fixed order, and later attributes can hide views that
 * earlier ones showed. Public setters then switch views between visible and gone, so each slot
 * normally shows one element: text, an image or a cart badge. Cart badges read the shared count
 * FileUtils.mCartSize when a cart method runs. They do not refresh by themselves.
 */
package com.ixdeto.thebeast.coustomview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdeto.thebeast.Constant;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.base.BaseSlidingActivity;
import com.ixdeto.thebeast.utils.BeastTrackUtils;
import com.ixdeto.thebeast.utils.FileUtils;
import com.ixdeto.thebeast.utils.PreferenceUtils;
import com.ixdeto.thebeast.utils.Sensor;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.utils.UIUtils;
import com.ixdeto.thebeast.view.order.comment.customView.OrderCommentDegreeOfSatisfactionView;
import com.ixdeto.thebeast.view.product.ProductSearchSlidingActivity;
import com.ixdeto.thebeast.view.product.ShopCartActivity;

public class ScocialHeadView extends LinearLayout{
    /**
     * Root of the inflated layout. Every widget field below is looked up inside it, and it is
     * added to this LinearLayout at the end of setupView.
     */
    public View view;
    /**
     * The context given to the constructor. The second-left image's click listener casts it to
     * Activity, so the header must be created with an Activity context.
     */
    public Context mContext;
    /**----------------------------主要控件----------------------------**/
    //relativeLayout_header 头部Layout    layout_left 左侧控件    layout_right 右侧控件
    public RelativeLayout relativeLayout_header, layout_shopping_car, layout_shopping_car_left, layout_shopping_car_left_second, layout_shopping_car_right_second;
    public LinearLayout layout_left, layout_right;
    /**
     * Status-bar spacer. It is hidden until setMaterialDesignLayout sets its height.
     */
    public View viewStatusBarSpace;

    //left_title 左侧文字   middle_title 中间文字  right_title 右侧文字  right_image(search) 右侧图片(搜索) left_image 左侧图片
    public ImageView img_left_image, img_right_image, img_search, img_shopping_car, img_left_image_sencond, img_right_image_sencond;


    public TextView tv_left_title, tv_middle_title, tv_right_title, tv_cart_size, tv_cart_size_left,
            tv_left_sencond, tv_right_sencond, tv_cart_size_left_second, tv_cart_size_right_second;

    /**----------------------------阴影线----------------------------**/
    public View viewShadowLine;


    /**
     * 商品详情
     */
    public ImageView img_middle_title;
    /**
     * the beas 介绍
     */
    public ImageView img_home_title;

    //中间圆形图片
    public RoundImageView roundImageView_middle_title;

    //订单评价页头部提示布局&控件
    public OrderCommentDegreeOfSatisfactionView viewOrderCommentDegreeOfSatisfactionHeaderView;
    public ImageView imgOrderCommentHeaderImage;
    public LinearLayout layoutOrderCommentHeader;


    /**
     * Sets only mContext. setupView is not called here, so nothing is inflated and every widget
     * field and view stay null.
     */
    public ScocialHeadView(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * Constructor used for XML inflation. attrs carries the BeastHeaderView attributes that
     * setupView applies.
     */
    public ScocialHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setupView(context, attrs);
    }

    /**
     * Returns the inflated root. It is null when the one-argument constructor was used.
     */
    public View getView() {
        return view;
    }

    /**
     * Works in this order: find all widgets, apply attributes (later ones can override earlier
     * ones), recycle the TypedArray, hide search and cart outside BaseSlidingActivity, attach
     * click listeners, then add the inflated view.
     */
    private void setupView(final Context context, AttributeSet attrs) {
        // Inflated with no parent, so the XML root's layout params are dropped. The addView call
        // at the end supplies full width and wrap-content height.
        this.view = LayoutInflater.from(context).inflate(R.layout.scocial_head_view, null, false);

        relativeLayout_header = view.findViewById(R.id.relativeLayout_header);
        tv_middle_title = view.findViewById(R.id.tv_middle_title);
        tv_left_title = view.findViewById(R.id.tv_left_title);
        tv_right_title = view.findViewById(R.id.tv_right_title);
        img_left_image = view.findViewById(R.id.img_left_image);
        img_right_image = view.findViewById(R.id.img_right_image);

        img_left_image_sencond = view.findViewById(R.id.img_left_image_sencond);
        img_right_image_sencond = view.findViewById(R.id.img_right_image_sencond);
        layout_left = view.findViewById(R.id.layout_left);
        layout_right = view.findViewById(R.id.layout_right);

        img_search = view.findViewById(R.id.img_search);

        img_shopping_car = view.findViewById(R.id.img_shopping_car);
        layout_shopping_car = view.findViewById(R.id.layout_shopping_car);
        tv_cart_size = view.findViewById(R.id.tv_cart_size);
        img_home_title = view.findViewById(R.id.img_home_title);
        img_middle_title = view.findViewById(R.id.img_middle_title);


        tv_right_sencond = view.findViewById(R.id.tv_right_sencond);
        tv_left_sencond = view.findViewById(R.id.tv_left_sencond);


        tv_cart_size_left = view.findViewById(R.id.tv_cart_size_left);
        tv_cart_size_left_second = view.findViewById(R.id.tv_cart_size_left_second);
        tv_cart_size_right_second = view.findViewById(R.id.tv_cart_size_right_second);


        layout_shopping_car_left = view.findViewById(R.id.layout_shopping_car_left);
        layout_shopping_car_left_second = view.findViewById(R.id.layout_shopping_car_left_second);
        layout_shopping_car_right_second = view.findViewById(R.id.layout_shopping_car_right_second);

        roundImageView_middle_title = view.findViewById(R.id.roundImageView_middle_title);

        viewShadowLine = view.findViewById(R.id.viewShadowLine);

        layoutOrderCommentHeader = view.findViewById(R.id.layoutOrderCommentHeader);
        imgOrderCommentHeaderImage = view.findViewById(R.id.imgOrderCommentHeaderImage);
        viewOrderCommentDegreeOfSatisfactionHeaderView = view.findViewById(R.id.viewOrderCommentDegreeOfSatisfactionHeaderView);

        viewStatusBarSpace = view.findViewById(R.id.viewStatusBarSpace);

        // Every attribute read must happen before the recycle call further down. A recycled
        // TypedArray must not be read again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeastHeaderView);

        // With no background attribute, the header falls back to header_color, so it always has a
        // background. The setAlpha call near the end relies on that.
        Drawable headerBackground = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_background);
        if (headerBackground != null) {
            relativeLayout_header.setBackground(headerBackground);
        } else {
            relativeLayout_header.setBackgroundResource(R.color.header_color);
        }

        // A left image hides the left text and the left cart. The leftText check that follows can
        // hide this image again.
        Drawable img_left = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_leftImage);
        if (img_left != null) {
            img_left_image.setVisibility(View.VISIBLE);
            setBackgroundDrawable(img_left_image, img_left);
            tv_left_title.setVisibility(View.GONE);
            layout_shopping_car_left.setVisibility(GONE);
        } else {
            img_left_image.setVisibility(View.GONE);
        }


        // getText returns null for an unset attribute, and String.valueOf turns that into the
        // string "null", hence the extra comparison. If both leftImage and leftText are set, the
        // text wins because its branch hides the image shown above.
        String tv_left = String.valueOf(typedArray.getText(R.styleable.BeastHeaderView_bhv_leftText));

        if (StringUtils.isNotEmpty(tv_left) && !tv_left.equals("null")) {
            tv_left_title.setVisibility(View.VISIBLE);
            tv_left_title.setText(tv_left);
            img_left_image.setVisibility(View.GONE);
            layout_shopping_car_left.setVisibility(GONE);
        } else {
            tv_left_title.setVisibility(View.GONE);
        }


        // Middle text hides all three middle image views. Without it, only the text view is hidden
        // and the image views keep their layout visibility.
        String tv_middle = String.valueOf(typedArray.getText(R.styleable.BeastHeaderView_bhv_middleText));

        if (StringUtils.isNotEmpty(tv_middle) && !tv_middle.equals("null")) {
            tv_middle_title.setVisibility(View.VISIBLE);
            tv_middle_title.setText(tv_middle);
            img_home_title.setVisibility(View.GONE);
            img_middle_title.setVisibility(View.GONE);
            roundImageView_middle_title.setVisibility(View.GONE);
        } else {
            tv_middle_title.setVisibility(View.GONE);
        }

        // A right image hides the right text, the search icon and the primary cart.
        Drawable img_right = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_rightImage);
        if (img_right != null) {
            img_right_image.setVisibility(View.VISIBLE);
            setBackgroundDrawable(img_right_image, img_right);
            tv_right_title.setVisibility(View.GONE);
            img_search.setVisibility(View.GONE);
            layout_shopping_car.setVisibility(GONE);
        } else {
            img_right_image.setVisibility(View.GONE);
        }

        String tv_right = typedArray.getString(R.styleable.BeastHeaderView_bhv_rightText);
        // As on the left, right text set together with a right image hides that image, so the text
        // wins.
        if (StringUtils.isNotEmpty(tv_right) && !tv_right.equals("null")) {
            tv_right_title.setVisibility(View.VISIBLE);
            tv_right_title.setText(tv_right);
            img_right_image.setVisibility(View.GONE);
            img_search.setVisibility(View.GONE);
            layout_shopping_car.setVisibility(GONE);
        } else {
            tv_right_title.setVisibility(View.GONE);
        }


        // The img_right variable is reused here for the second right image.
        img_right = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_rightImageSecond);
        // The second right image also hides the search icon and the primary cart, not only the
        // second-right cart.
        if (img_right != null) {
            img_right_image_sencond.setVisibility(View.VISIBLE);
            setBackgroundDrawable(img_right_image_sencond, img_right);
            img_search.setVisibility(View.GONE);
            layout_shopping_car.setVisibility(GONE);
            layout_shopping_car_right_second.setVisibility(GONE);
        } else {
            img_right_image_sencond.setVisibility(View.GONE);
        }


        // The second left image is read after the second right image.
        img_left = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_leftImageSecond);
        // The second left image hides the second-left text and cart.
        if (img_left != null) {
            img_left_image_sencond.setVisibility(View.VISIBLE);
            tv_left_sencond.setVisibility(View.GONE);
            layout_shopping_car_left_second.setVisibility(GONE);
            setBackgroundDrawable(img_left_image_sencond, img_left);
        } else {
            img_left_image_sencond.setVisibility(View.GONE);
        }

        // Tapping the second left image finishes the host Activity, whether or not an image was
        // set for it. The cast throws ClassCastException if mContext is not an Activity.
        img_left_image_sencond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        // Middle title text defaults to black when the attribute is absent.
        int middle_title_color = typedArray.getColor(R.styleable.BeastHeaderView_bhv_middleTextColor, Color.BLACK);
        tv_middle_title.setTextColor(middle_title_color);

        // 0 is treated as "not set", so a fully transparent color value 0 never shows the shadow
        // line from XML.
        int shadowColor = typedArray.getColor(R.styleable.BeastHeaderView_bhv_shadowLineColor, 0);
        if (shadowColor != 0) {
            showShadowLine(shadowColor);
        }

        typedArray.recycle();

        // Runs after all attributes are applied, so search and cart stay hidden in any host that
        // is not a BaseSlidingActivity, whatever XML asked for.
        if (!(context instanceof BaseSlidingActivity)) {
            img_search.setVisibility(View.GONE);
            layout_shopping_car.setVisibility(View.GONE);
        }


        // Reports the tap to both trackers, then opens the product search screen.
        img_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_search_btn));
                Sensor.INSTANCE.t("SearchButtonClick");
                Intent intent = new Intent(mContext, ProductSearchSlidingActivity.class);
                context.startActivity(intent);
            }
        });

        layout_shopping_car.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart));
                // The cart page address is the static address followed by the cart entry path,
                // passed under the WEBVIEW_URL key.
                mContext.startActivity(new Intent(mContext, ShopCartActivity.class).putExtra(Constant.INSTANCE.getWEBVIEW_URL(),
                        PreferenceUtils.INSTANCE.getStaticAddress(mContext)+ PreferenceUtils.INSTANCE.get_ENTRY_CART(mContext)));

            }
        });

        // 255 is full opacity. This resets any alpha left on the background drawable.
        relativeLayout_header.getBackground().setAlpha(255);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 15dp at
     * density 1.5 gives 22.5 + 0.5 = 23px.
     */
    public static int dip2px(Context context, float dipValue) {//根据手机的分辨率从 dp 的单位 转成为 px(像素)
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * A null drawable leaves the ImageView's current image in place.
     */
    private void setBackgroundDrawable(ImageView img, Drawable drawable) {
        if (drawable != null) {
            img.setImageDrawable(drawable);
        }
    }


    /**
     * 设置右侧文字
     *
     * @param text
     */
    public void setRightText(String text) {
        // Shows the right container and its text, and hides the primary right image, search and
        // cart. Second-right views are left as they are.
        layout_right.setVisibility(VISIBLE);
        tv_right_title.setText(text);
        tv_right_title.setVisibility(VISIBLE);

        img_right_image.setVisibility(View.GONE);
        img_search.setVisibility(View.GONE);
        layout_shopping_car.setVisibility(GONE);

    }

    /**
     * 设置右侧图片
     *
     * @param id
     */
    public void setRightDrawable(int id) {

        layout_right.setVisibility(VISIBLE);

        img_right_image.setImageResource(id);
        img_right_image.setVisibility(View.VISIBLE);

        tv_right_title.setVisibility(View.GONE);
        img_search.setVisibility(View.GONE);
        layout_shopping_car.setVisibility(GONE);

    }

    /**
     * Only the primary right image gets this listener. Calling again replaces the previous one.
     */
    public void setRightDrawableClickListener(OnClickListener onClickListener) {
        img_right_image.setOnClickListener(onClickListener);
    }

    /**
     * Only the primary left image gets this listener. No default back action is attached to it
     * here.
     */
    public void setLeftDrawableClickListener(OnClickListener onClickListener) {
        img_left_image.setOnClickListener(onClickListener);
    }

    /**
     * 设置左侧文字(无回退键功能)
     *
     * @param text
     */
    public void setLeftTextWithNoMenu(String text) {
        // Its body is the same as setLeftText: the left container and text are shown, and the left
        // image and left cart are hidden.
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setText(text);

        tv_left_title.setVisibility(View.VISIBLE);

        img_left_image.setVisibility(View.GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }


    /**
     * 设置左侧图片(无回退键功能)
     *
     * @param id
     */
    public void setLeftDrawableWithNoMenu(int id) {
        // Shows a local resource in the left image slot and hides the left text and cart.
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setVisibility(View.GONE);
        layout_shopping_car_left.setVisibility(GONE);

        img_left_image.setImageResource(id);
        img_left_image.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左侧文字
     *
     * @param text
     */
    public void setLeftText(String text) {
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setText(text);

        tv_left_title.setVisibility(View.VISIBLE);

        img_left_image.setVisibility(View.GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }


    /**
     * 设置左侧图片
     *
     * @param context
     * @param url
     */
    public void setLeftDrawable(Context context, String url) {
        layout_left.setVisibility(VISIBLE);

        // Glide loads asynchronously. The placeholder shows until the URL resolves.
        Glide.with(context).load(url).placeholder(R.mipmap.img_the_beast_default_130_136).into(img_left_image);
        img_left_image.setVisibility(View.VISIBLE);

        tv_left_title.setVisibility(View.GONE);

        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * 设置默认图片
     *
     */
    public void setLeftDefaultDrawable(Context context) {
        // Makes the same visibility changes as setLeftDrawable, with the default placeholder
        // passed to Glide.
        layout_left.setVisibility(VISIBLE);

        Glide.with(context).load("").placeholder(R.mipmap.img_the_beast_default_130_136).into(img_left_image);
        img_left_image.setVisibility(View.VISIBLE);

        tv_left_title.setVisibility(View.GONE);

        layout_shopping_car_left.setVisibility(GONE);
    }


    public void setMiddleText(String text) {
        // Null leaves the middle area unchanged.
        if (text == null)
            return;
        // Text equal to the the_beast string shows the home title image instead of text. In that
        // case tv_middle_title keeps its old text and is only hidden.
        if (text.equals(mContext.getResources().getString(R.string.the_beast))) {
            tv_middle_title.setVisibility(View.GONE);
            img_home_title.setVisibility(View.VISIBLE);
            img_middle_title.setVisibility(View.GONE);
            roundImageView_middle_title.setVisibility(View.GONE);
        } else {
            tv_middle_title.setText(text);
            tv_middle_title.setVisibility(View.VISIBLE);
            img_home_title.setVisibility(View.GONE);
            img_middle_title.setVisibility(View.GONE);
            roundImageView_middle_title.setVisibility(View.GONE);
        }

    }


    public void setMiddleImage(String imageUrl, boolean hasDefault) {
        // Null is ignored. hasDefault only decides whether a placeholder is shown during loading.
        if (imageUrl == null)
            return;
        tv_middle_title.setVisibility(View.GONE);
        img_home_title.setVisibility(View.GONE);
        img_middle_title.setVisibility(View.VISIBLE);
        roundImageView_middle_title.setVisibility(View.GONE);

        if (hasDefault) {
            Glide.with(mContext).load(imageUrl).placeholder(R.mipmap.img_the_beast_default_100_104).into(img_middle_title);
        } else {
            Glide.with(mContext).load(imageUrl).into(img_middle_title);
        }

    }


    public void setProductDetailImage(String imageUrl) {
        // The cast requires img_middle_title's parent to be a RelativeLayout. The image is resized
        // to a 26dp square before loading with a placeholder.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_middle_title.getLayoutParams();
        layoutParams.height = UIUtils.dp2px(26);
        layoutParams.width = UIUtils.dp2px(26);
        img_middle_title.setLayoutParams(layoutParams);
        setMiddleImage(imageUrl, true);
    }


    public void setMiddleRoundImage(String imageUrl) {
        // Null or empty hides only the round view. The other middle views keep their visibility.
        if (StringUtils.isEmpty(imageUrl)) {
            roundImageView_middle_title.setVisibility(View.GONE);
            return;
        }
        tv_middle_title.setVisibility(View.GONE);
        img_home_title.setVisibility(View.GONE);
        img_middle_title.setVisibility(View.GONE);
        roundImageView_middle_title.setVisibility(View.VISIBLE);

        Glide.with(mContext).load(imageUrl).placeholder(R.mipmap.img_the_beast_default_100_104).into(roundImageView_middle_title);
    }

    /**
     * 设置第二个右侧图片
     *
     * @param id
     */
    public void setSecondRightImageView(int id) {
        // Hides the second-right text, the search icon and the second-right cart. The primary
        // right slot is unchanged.
        img_right_image_sencond.setImageResource(id);
        img_right_image_sencond.setVisibility(View.VISIBLE);

        tv_right_sencond.setVisibility(View.GONE);

        img_search.setVisibility(View.GONE);
        layout_shopping_car_right_second.setVisibility(GONE);
    }


    /**
     * 设置第二个右侧文字
     *
     * @param right_sencond_text
     */
    public void setSecondRightTextView(String right_sencond_text) {
        // Hides the second-right image, the search icon and the cart, then shows the given text.
        img_right_image_sencond.setVisibility(View.GONE);
        img_search.setVisibility(View.GONE);

        tv_right_sencond.setVisibility(View.VISIBLE);
        tv_right_sencond.setText(right_sencond_text);
        layout_shopping_car_right_second.setVisibility(GONE);
    }

    /**
     * 设置左侧第二个图片
     *
     * @param id
     */
    public void setSecondLeftImageView(int id) {
        // Hides the second-left text and cart. The back-finishing click listener from setupView
        // stays attached.
        img_left_image_sencond.setImageResource(id);
        img_left_image_sencond.setVisibility(View.VISIBLE);

        tv_left_sencond.setVisibility(View.GONE);
        layout_shopping_car_left_second.setVisibility(GONE);
    }


    /**
     * 设置左侧第二个文字
     *
     * @param sencond_left_text
     */
    public void setSecondLeftTextView(String sencond_left_text) {
        // Hides the second-left image and cart and shows the given text in their place.
        img_left_image_sencond.setVisibility(View.GONE);

        tv_left_sencond.setVisibility(View.VISIBLE);
        tv_left_sencond.setText(sencond_left_text);
        layout_shopping_car_left_second.setVisibility(GONE);
    }


    /**
     * Hides the primary right views and the whole right container. Second-right views are not
     * touched directly.
     */
    public void removeRightView() {
        img_right_image.setVisibility(View.GONE);
        tv_right_title.setVisibility(View.GONE);
        layout_right.setVisibility(GONE);
        img_search.setVisibility(View.GONE);
        layout_shopping_car.setVisibility(GONE);
    }

    /**
     * Hides the primary left views and the whole left container.
     */
    public void removeLeftView() {
        tv_left_title.setVisibility(View.GONE);
        img_left_image.setVisibility(View.GONE);
        layout_left.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * 移除整个右侧所有属性
     */
    public void removeRightAll() {
        // Extends removeRightView to also hide every second-right view.
        removeRightView();
        tv_right_sencond.setVisibility(View.GONE);
        img_right_image_sencond.setVisibility(View.GONE);
        layout_shopping_car_right_second.setVisibility(GONE);
    }

    /**
     * 移除整个左侧所有属性
     */
    public void removeLeftAll() {
        // Extends removeLeftView to also hide every second-left view.
        removeLeftView();
        tv_left_sencond.setVisibility(View.GONE);
        img_left_image_sencond.setVisibility(View.GONE);
        layout_shopping_car_left_second.setVisibility(GONE);
    }


    /**
     * 移除左侧文字和图片（无回退）
     */
    public void removeLeftViewWithOutMenu() {
        // Unlike removeLeftView, this keeps layout_left visible.
        tv_left_title.setVisibility(View.GONE);
        img_left_image.setVisibility(View.GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * 设置右侧购物车Layout
     */
    public void setRightShoppingCarLayout() {
        // removeRightView hides layout_right too, so it has to be shown again on the next line
        // before the cart can appear.
        removeRightView();
        layout_right.setVisibility(VISIBLE);
        layout_shopping_car.setVisibility(View.VISIBLE);
        setCartSize();
    }

    public void setRightSecondShoppingCarLayout() {
        layout_right.setVisibility(VISIBLE);
        tv_right_sencond.setVisibility(View.GONE);
        img_right_image_sencond.setVisibility(View.GONE);
        layout_shopping_car_right_second.setVisibility(View.VISIBLE);
        // A count below 1 makes the badge INVISIBLE rather than GONE, so its space is kept and the
        // cart icon does not shift. A count of 5 shows "5".
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_right_second.setVisibility(INVISIBLE);
        } else {
            tv_cart_size_right_second.setVisibility(VISIBLE);
            tv_cart_size_right_second.setText("" + FileUtils.mCartSize);
        }

    }


    /**
     * 设置左侧购物车Layout
     */
    public void setLeftShoppingCarLayout() {
        // Clears the left slot first, which hides layout_left, then shows it again with only the
        // cart.
        removeLeftView();
        layout_left.setVisibility(VISIBLE);
        layout_shopping_car_left.setVisibility(View.VISIBLE);
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_left.setVisibility(INVISIBLE);
        } else {
            tv_cart_size_left.setVisibility(VISIBLE);
            tv_cart_size_left.setText("" + FileUtils.mCartSize);
        }

    }

    public void setLeftSecondShoppingCarLayout() {
        layout_left.setVisibility(VISIBLE);
        tv_left_sencond.setVisibility(View.GONE);
        img_left_image_sencond.setVisibility(View.GONE);
        layout_shopping_car_left_second.setVisibility(View.VISIBLE);
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_left_second.setVisibility(INVISIBLE);
        } else {
            tv_cart_size_left_second.setVisibility(VISIBLE);
            tv_cart_size_left_second.setText("" + FileUtils.mCartSize);
        }
    }


    public View getLeftView() {
        return layout_left;
    }

    public View getRightView() {
        return layout_right;
    }

    /**
     * 设置HeaderView颜色
     * eg: #666666
     */
    public void setHeaderViewBackGroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string such as
        // "#66". It is caught, and the background stays as it was.
        try {
            relativeLayout_header.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置HeaderView背景资源
     */
    public void setHeaderViewBackGroundColor(int resourceId) {
        try {
            // An unknown resource id throws Resources.NotFoundException. It is caught and printed,
            // and the background is unchanged.
            relativeLayout_header.setBackgroundResource(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 显示阴影线
     */
    public void showShadowLine(String color) {
        try {
            // Visibility is set before parsing, so an unparseable string still shows the line with
            // its previous background.
            viewShadowLine.setVisibility(VISIBLE);
            viewShadowLine.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示阴影线
     */
    public void showShadowLine(int color) {
        try {
            // Takes a packed ARGB int, as read from the shadowLineColor attribute.
            viewShadowLine.setVisibility(VISIBLE);
            viewShadowLine.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示评价完成Layout
     *
     * @param url
     * @param star
     */
    public void showOrderCommentSatisfactionHeaderView(String url, int star) {
        // A null URL skips the image load, but the stars are still set and the layout is shown.
        if (url != null)
            Glide.with(mContext).load(url).placeholder(R.mipmap.img_the_beast_default_100_104).into(imgOrderCommentHeaderImage);
        viewOrderCommentDegreeOfSatisfactionHeaderView.setStar(star);
        layoutOrderCommentHeader.setVisibility(VISIBLE);
    }


    /**
     * 隐藏评价完成Layout
     */
    public void hideOrderCommentSatisfactionHeaderView() {
        layoutOrderCommentHeader.setVisibility(GONE);
    }


    public void hideShadowLine() {
        viewShadowLine.setVisibility(GONE);
    }


    //沉浸式设计：设置状态栏占位高度
    public void setMaterialDesignLayout(int statusBarHeight) {
        viewStatusBarSpace.setVisibility(VISIBLE);
        // statusBarHeight is in pixels. The cast requires the spacer's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewStatusBarSpace.getLayoutParams();
        layoutParams.height = statusBarHeight;
        viewStatusBarSpace.setLayoutParams(layoutParams);
    }

    /**
     * Reads the shared count only when called. Call it again after the count changes to update the
     * badge.
     */
    public void setCartSize() {
        if (FileUtils.mCartSize < 1) {
            tv_cart_size.setVisibility(INVISIBLE);
        } else {
            tv_cart_size.setVisibility(VISIBLE);
            tv_cart_size.setText("" + FileUtils.mCartSize);
        }
    }
}
