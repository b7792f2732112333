/*
 * A header bar that inflates one layout and shows it as its child, with left and right slots,
 * second left and right slots, and a middle slot. The left and right slots hold text, an icon or a
 * cart badge, and the middle holds text, a logo, a network image or a round image. setupView reads
 * the styled attributes to choose what each slot shows, wires the back, search and cart clicks,
 * and then attaches the tree. The setters that follow switch a slot by showing one child and
 * hiding its siblings, so the latest call decides what is visible. Every cart badge reads the
 * shared static FileUtils.mCartSize at call time, so it shows a new count only when a badge method
 * runs again.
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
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

public class BeastHeaderView extends LinearLayout {

    /**
     * 上一次点击购物车的时间，用于防止重复点击
     */
    private Long lastClickCartTime = 0L;

    /**
     * Root of the header. Its background comes from bhv_background or falls back to header_color,
     * so it is never left without a background.
     */
    public RelativeLayout relativeLayout_header;
    /**
     * 标题
     */
    public TextView tv_middle_title, tv_left_title, tv_right_title, tv_right_sencond, tv_left_sencond;
    /**
     * 图片
     */
    public ImageView img_left_image, img_left_image_sencond, img_right_image, img_right_image_sencond, img_search, img_shopping_car, img_home_title, img_middle_title;
    /**
     * Round variant of the middle image. Only setMiddleRoundImage makes it visible.
     */
    public RoundImageView roundImageView_middle_title;
    /**
     * Containers for the left and right slots. removeLeftView and removeRightView hide these whole
     * containers, and the set* methods show them again.
     */
    public LinearLayout layout_left, layout_right;

    /**
     * Cart badges for the left, second left and second right positions. Each one has its own count
     * text below.
     */
    public RelativeLayout layout_shopping_car_left, layout_shopping_car_left_second, layout_shopping_car_right_second;
    /**
     * comment
     */
    public LinearLayout layoutOrderCommentHeader;
    /**
     * Comment header image and star view. They are filled and shown together by
     * showOrderCommentSatisfactionHeaderView.
     */
    public ImageView imgOrderCommentHeaderImage;
    public OrderCommentDegreeOfSatisfactionView viewOrderCommentDegreeOfSatisfactionHeaderView;
    /**
     * shopping cart
     */
    public RelativeLayout layout_shopping_car;
    /**
     * cart size
     */
    public TextView tv_cart_size, tv_cart_size_left, tv_cart_size_left_second, tv_cart_size_right_second;

    /**
     * view holds the inflated tree returned by getView. viewShadowLine stays hidden until a
     * showShadowLine call.
     */
    public View viewShadowLine, view;

    /**
     * Placeholder above the header for an immersive status bar. Its height is set in pixels by
     * setMaterialDesignLayout.
     */
    public View viewStatusBarSpace;

    /**
     * Kept for Glide loads, resource lookups and starting activities. The second left icon's click
     * handler casts it to Activity, so that handler expects an Activity context.
     */
    public Context mContext;

    /**
     * Becomes true once setRightDrawable puts a custom right icon in place. After that,
     * setAppDefaultRightIconsvisibility no longer brings back search and cart. No shown code sets
     * it back to false.
     */
    private Boolean isSetByJS = false;

    /**
     * This constructor inflates the layout with no attributes, so every slot uses its defaults.
     */
    public BeastHeaderView(Context context) {
        super(context);
        mContext = context;
        setupView(context, null);
    }

    /**
     * Constructor used when the header is declared in XML. attrs supplies the bhv_* values read in
     * setupView.
     */
    public BeastHeaderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupView(context, attrs);
    }

    /**
     * Returns the inflated child tree, not this LinearLayout. It is set in setupView, so it is
     * non-null after construction.
     */
    public View getView() {
        return view;
    }

    private void setupView(final Context context, AttributeSet attrs) {
        // The layout is inflated with no parent and attachToRoot false, so nothing is attached
        // yet. The root's own XML layout params are not applied. The tree is added at the end with
        // MATCH_PARENT width and WRAP_CONTENT height.
        view = LayoutInflater.from(context).inflate(R.layout.beast_header_view, null, false);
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

        // comment
        layoutOrderCommentHeader = view.findViewById(R.id.layoutOrderCommentHeader);
        imgOrderCommentHeaderImage = view.findViewById(R.id.imgOrderCommentHeaderImage);
        viewOrderCommentDegreeOfSatisfactionHeaderView = view.findViewById(R.id.viewOrderCommentDegreeOfSatisfactionHeaderView);

        viewStatusBarSpace = view.findViewById(R.id.viewStatusBarSpace);

        // Every styled value is read from this array. It is recycled after the last read below, so
        // no later code may touch it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeastHeaderView);

        // The header_color fallback guarantees a non-null background. The setAlpha call at the end
        // of this method dereferences that background.
        Drawable drawable_headerBackGround = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_background);
        if (drawable_headerBackGround != null) {
            relativeLayout_header.setBackground(drawable_headerBackGround);
        } else {
            relativeLayout_header.setBackgroundResource(R.color.header_color);
        }

        // The attribute blocks run in a fixed order, and a later block can hide what an earlier
        // one showed. For example, with both bhv_leftImage and bhv_leftText set, the image is
        // shown first, then the text block shows the text and hides the image, so the text wins.
        Drawable drawable_left_image = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_leftImage);
        if (drawable_left_image != null) {
            img_left_image.setVisibility(VISIBLE);
            setBackgroundDrawable(img_left_image, drawable_left_image);
            tv_left_title.setVisibility(GONE);
            layout_shopping_car_left.setVisibility(GONE);
        } else {
            img_left_image.setVisibility(GONE);
        }

        // String.valueOf on a null CharSequence returns the four-letter string "null". The equals
        // check therefore treats a missing attribute as unset, and a literal "null" text is
        // treated the same way.
        String left_title = String.valueOf(typedArray.getText(R.styleable.BeastHeaderView_bhv_leftText));
        if (StringUtils.isNotEmpty(left_title) && !left_title.equals("null")) {
            tv_left_title.setVisibility(VISIBLE);
            tv_left_title.setText(left_title);
            img_left_image.setVisibility(GONE);
            layout_shopping_car_left.setVisibility(GONE);
        } else {
            tv_left_title.setVisibility(GONE);
        }

        // Middle text takes the slot alone: the logo, the network image and the round image are
        // all hidden.
        String middle_title = String.valueOf(typedArray.getText(R.styleable.BeastHeaderView_bhv_middleText));
        if (StringUtils.isNotEmpty(middle_title) && !middle_title.equals("null")) {
            tv_middle_title.setVisibility(VISIBLE);
            tv_middle_title.setText(middle_title);
            img_home_title.setVisibility(GONE);
            img_middle_title.setVisibility(GONE);
            roundImageView_middle_title.setVisibility(GONE);
        } else {
            tv_middle_title.setVisibility(GONE);
        }

        // A right icon hides the right text, search and cart. The right-text block after it can
        // hide the icon again, so text wins when both are set.
        Drawable drawable_right_image = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_rightImage);
        if (drawable_right_image != null) {
            img_right_image.setVisibility(VISIBLE);
            setBackgroundDrawable(img_right_image, drawable_right_image);
            tv_right_title.setVisibility(GONE);
            img_search.setVisibility(GONE);
            layout_shopping_car.setVisibility(GONE);
        } else {
            img_right_image.setVisibility(GONE);
        }
        String right_title = typedArray.getString(R.styleable.BeastHeaderView_bhv_rightText);
        if (StringUtils.isNotEmpty(right_title) && !right_title.equals("null")) {
            tv_right_title.setVisibility(VISIBLE);
            tv_right_title.setText(right_title);
            img_right_image.setVisibility(GONE);
            img_search.setVisibility(GONE);
            layout_shopping_car.setVisibility(GONE);
        } else {
            tv_right_title.setVisibility(GONE);
        }

        // The second right icon also hides search and the main cart, not only the second right
        // cart.
        Drawable right_image_sencond_drawable = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_rightImageSecond);
        if (right_image_sencond_drawable != null) {
            img_right_image_sencond.setVisibility(VISIBLE);
            setBackgroundDrawable(img_right_image_sencond, right_image_sencond_drawable);
            img_search.setVisibility(GONE);
            layout_shopping_car.setVisibility(GONE);
            layout_shopping_car_right_second.setVisibility(GONE);
        } else {
            img_right_image_sencond.setVisibility(GONE);
        }

        // When a second left icon is given, its text and cart are hidden. Without one, the icon is
        // gone but the second left text is left as the layout defines it.
        Drawable left_image_sencond_drawable = typedArray.getDrawable(R.styleable.BeastHeaderView_bhv_leftImageSecond);
        if (left_image_sencond_drawable != null) {
            img_left_image_sencond.setVisibility(VISIBLE);
            tv_left_sencond.setVisibility(GONE);
            layout_shopping_car_left_second.setVisibility(GONE);
            setBackgroundDrawable(img_left_image_sencond, left_image_sencond_drawable);
        } else {
            img_left_image_sencond.setVisibility(GONE);
        }

        // The second left icon acts as a back button: it finishes the host activity. The click is
        // tracked after finish, in the same handler.
        img_left_image_sencond.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ((Activity) mContext).finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The middle text colour defaults to black when bhv_middleTextColor is absent.
        int middleTitleColor = typedArray.getColor(R.styleable.BeastHeaderView_bhv_middleTextColor, Color.BLACK);
        tv_middle_title.setTextColor(middleTitleColor);

        // A value of 0 means no shadow line. A fully transparent colour such as #00000000 is also
        // 0, so it is treated the same way.
        int shadowLineColor = typedArray.getColor(R.styleable.BeastHeaderView_bhv_shadowLineColor, 0);
        if (shadowLineColor != 0) {
            showShadowLine(shadowLineColor);
        }

        typedArray.recycle();
        // On any host that is not a BaseSlidingActivity, search and cart are hidden at
        // construction whatever the attributes say. setAppDefaultRightIconsvisibility can still
        // show them later.
        if (!(context instanceof BaseSlidingActivity)) {
            img_search.setVisibility(GONE);
            layout_shopping_car.setVisibility(GONE);
        }
        // Search tap: logs the event, then opens ProductSearchSlidingActivity with a
        // refer_page_type extra.
        img_search.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_search_btn));
                Sensor.INSTANCE.t("SearchButtonClick");
                context.startActivity(new Intent(mContext, ProductSearchSlidingActivity.class).putExtra("refer_page_type", "品牌列表页"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Taps that come within 300 ms of the previous tap are ignored. Because the stored time
        // moves on every tap, a burst keeps being ignored. Example: taps at 1000, 1200 and 1450 ms
        // give gaps of 1000, 200 and 250, so only the first one opens the cart.
        layout_shopping_car.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Long time = System.currentTimeMillis();
                Long d_value = time - lastClickCartTime;
                lastClickCartTime = time;
                if (d_value > 300) {
                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart));
                    // The cart page URL is the stored static address joined with the cart entry
                    // path, both read from preferences. It is passed under the WEBVIEW_URL key.
                    mContext.startActivity(new Intent(mContext, ShopCartActivity.class).putExtra(Constant.INSTANCE.getWEBVIEW_URL(), PreferenceUtils.INSTANCE.getStaticAddress(mContext) + PreferenceUtils.INSTANCE.get_ENTRY_CART(mContext)));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Sets the background drawable to full opacity (255 on the 0–255 scale). Then the tree is
        // attached as this view's child.
        relativeLayout_header.getBackground().setAlpha(255);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels by density and rounds half up. Example: 9 dp at density 1.5 gives 13.5
     * + 0.5 = 14.0, which becomes 14 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sets the image content, not the view background. A null drawable leaves the current image
     * unchanged.
     */
    private void setBackgroundDrawable(ImageView view, Drawable dra) {
        if (dra != null) {
            view.setImageDrawable(dra);
        }
    }

    /**
     * Like the other slot setters: it shows the container, shows the chosen child, and hides the
     * other children of the same slot, including search and cart.
     */
    public void setRightText(String text) {
        layout_right.setVisibility(VISIBLE);
        tv_right_title.setText(text);
        tv_right_title.setVisibility(VISIBLE);
        img_right_image.setVisibility(GONE);
        img_search.setVisibility(GONE);
        layout_shopping_car.setVisibility(GONE);
    }

    /**
     * Same swap as setRightText, but with an icon. It also sets isSetByJS, which keeps the default
     * search and cart icons from coming back later.
     */
    public void setRightDrawable(int resourceId) {
        layout_right.setVisibility(VISIBLE);
        img_right_image.setImageResource(resourceId);
        img_right_image.setVisibility(VISIBLE);
        tv_right_title.setVisibility(GONE);
        img_search.setVisibility(GONE);
        layout_shopping_car.setVisibility(GONE);
        isSetByJS = true;
    }

    /**
     * The listener goes only on the main right icon. Right text and cart keep their own handlers.
     */
    public void setRightDrawableClickListener(OnClickListener listener) {
        img_right_image.setOnClickListener(listener);
    }

    /**
     * Replaces any click handling on the main left icon. The second left icon keeps its finish
     * handler.
     */
    public void setLeftDrawableClickListener(OnClickListener listener) {
        img_left_image.setOnClickListener(listener);
    }

    /**
     * Makes the same visibility changes as setLeftText.
     */
    public void setLeftTextWithNoMenu(String text) {
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setText(text);
        tv_left_title.setVisibility(VISIBLE);
        img_left_image.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * Shows a left icon from a resource, hiding the left text and left cart.
     */
    public void setLeftDrawableWithNoMenu(int resourceId) {
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
        img_left_image.setImageResource(resourceId);
        img_left_image.setVisibility(VISIBLE);
    }

    public void setLeftText(String text) {
        layout_left.setVisibility(VISIBLE);
        tv_left_title.setText(text);
        tv_left_title.setVisibility(VISIBLE);
        img_left_image.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    public void setLeftDrawable(int resourceId) {
        layout_left.setVisibility(VISIBLE);
        img_left_image.setImageResource(resourceId);
        img_left_image.setVisibility(VISIBLE);
        tv_left_title.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * A null text leaves the middle slot unchanged. Text equal to the the_beast string shows the
     * logo image instead of the text. Any other text shows as plain text, with all middle images
     * hidden.
     */
    public void setMiddleText(String text) {
        if (text != null) {
            if (text.equals(mContext.getResources().getString(R.string.the_beast))) {
                tv_middle_title.setVisibility(GONE);
                img_home_title.setVisibility(VISIBLE);
                img_middle_title.setVisibility(GONE);
                roundImageView_middle_title.setVisibility(GONE);
            } else {
                tv_middle_title.setText(text);
                tv_middle_title.setVisibility(VISIBLE);
                img_home_title.setVisibility(GONE);
                img_middle_title.setVisibility(GONE);
                roundImageView_middle_title.setVisibility(GONE);
            }
        }
    }

    /**
     * A null URL returns before anything changes. Otherwise only img_middle_title stays visible,
     * and hasdefault decides whether a placeholder shows while Glide loads.
     */
    public void setMiddleImage(String img_url, boolean hasdefault) {

        if (img_url == null)
            return;
        tv_middle_title.setVisibility(GONE);
        img_home_title.setVisibility(GONE);
        img_middle_title.setVisibility(VISIBLE);
        roundImageView_middle_title.setVisibility(GONE);
        if (hasdefault) {
            Glide.with(mContext)
                    .load(img_url)
                    .placeholder(R.mipmap.img_the_beast_default_100_104)
                    .into(img_middle_title);
        } else {
            Glide.with(mContext)
                    .load(img_url)
                    .into(img_middle_title);
        }
    }

    /**
     * Resizes the middle image to 26 dp square before loading with a placeholder. The new size
     * stays after this call, so later setMiddleImage calls keep it.
     */
    public void setProductDetailImage(String url) {
        RelativeLayout.LayoutParams rllp_middle = (RelativeLayout.LayoutParams) img_middle_title.getLayoutParams();
        rllp_middle.height = UIUtils.dp2px(26);
        rllp_middle.width = UIUtils.dp2px(26);
        img_middle_title.setLayoutParams(rllp_middle);
        setMiddleImage(url, true);
    }

    /**
     * An empty URL hides only the round image and leaves the other middle views as they were.
     */
    public void setMiddleRoundImage(String img_url) {
        if (StringUtils.isEmpty(img_url)) {
            roundImageView_middle_title.setVisibility(GONE);
            return;
        }
        tv_middle_title.setVisibility(GONE);
        img_home_title.setVisibility(GONE);
        img_middle_title.setVisibility(GONE);
        roundImageView_middle_title.setVisibility(VISIBLE);
        Glide.with(mContext)
                .load(img_url)
                .placeholder(R.mipmap.img_the_beast_default_100_104)
                .into(roundImageView_middle_title);
    }

    /**
     * Hides the second right text, search and second right cart. The main right cart is left as it
     * is.
     */
    public void setSecondRightImageView(int resourceId) {
        img_right_image_sencond.setImageResource(resourceId);
        img_right_image_sencond.setVisibility(VISIBLE);
        tv_right_sencond.setVisibility(GONE);
        img_search.setVisibility(GONE);
        layout_shopping_car_right_second.setVisibility(GONE);
    }

    /**
     * Text version of the second right slot. It hides the same views as the icon version, plus the
     * icon itself.
     */
    public void setSecondRightTextView(String text) {
        img_right_image_sencond.setVisibility(GONE);
        img_search.setVisibility(GONE);
        tv_right_sencond.setVisibility(VISIBLE);
        tv_right_sencond.setText(text);
        layout_shopping_car_right_second.setVisibility(GONE);
    }

    /**
     * Shows the second left icon and hides its text and cart. Its click still finishes the
     * activity.
     */
    public void setSecondLeftImageView(int resourceId) {
        img_left_image_sencond.setImageResource(resourceId);
        img_left_image_sencond.setVisibility(VISIBLE);
        tv_left_sencond.setVisibility(GONE);
        layout_shopping_car_left_second.setVisibility(GONE);
    }

    /**
     * Text version of the second left slot. Its icon and cart are hidden.
     */
    public void setSecondLeftTextView(String text) {
        img_left_image_sencond.setVisibility(GONE);
        tv_left_sencond.setVisibility(VISIBLE);
        tv_left_sencond.setText(text);
        layout_shopping_car_left_second.setVisibility(GONE);
    }

    /**
     * Hides the main right slot, including the container, search and cart.
     */
    public void removeRightView() {
        img_right_image.setVisibility(GONE);
        tv_right_title.setVisibility(GONE);
        layout_right.setVisibility(GONE);
        img_search.setVisibility(GONE);
        layout_shopping_car.setVisibility(GONE);
    }

    public void removeLeftView() {
        tv_left_title.setVisibility(GONE);
        img_left_image.setVisibility(GONE);
        layout_left.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * Also hides the second right text, icon and cart.
     */
    public void removeRightAll() {
        removeRightView();
        tv_right_sencond.setVisibility(GONE);
        img_right_image_sencond.setVisibility(GONE);
        layout_shopping_car_right_second.setVisibility(GONE);
    }

    /**
     * Left counterpart of removeRightAll.
     */
    public void removeLeftAll() {
        removeLeftView();
        tv_left_sencond.setVisibility(GONE);
        img_left_image_sencond.setVisibility(GONE);
        layout_shopping_car_left_second.setVisibility(GONE);
    }

    /**
     * Like removeLeftView, except that layout_left stays visible.
     */
    public void removeLeftViewWithOutMenu() {
        tv_left_title.setVisibility(GONE);
        img_left_image.setVisibility(GONE);
        layout_shopping_car_left.setVisibility(GONE);
    }

    /**
     * Clears the right slot, then shows only the main cart and refreshes its badge.
     */
    public void setRightShoppingCarLayout() {
        removeRightView();
        layout_right.setVisibility(VISIBLE);
        layout_shopping_car.setVisibility(VISIBLE);
        setCartSize();
    }

    /**
     * The badge is INVISIBLE, keeping its space, when the count is below 1. For example, 0 hides
     * it and 3 shows "3". The main right children are not hidden here.
     */
    public void setRightSecondShoppingCarLayout() {
        layout_right.setVisibility(VISIBLE);
        tv_right_sencond.setVisibility(GONE);
        img_right_image_sencond.setVisibility(GONE);
        layout_shopping_car_right_second.setVisibility(VISIBLE);
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_right_second.setVisibility(View.INVISIBLE);
        } else {
            tv_cart_size_right_second.setVisibility(View.VISIBLE);
            tv_cart_size_right_second.setText("" + FileUtils.mCartSize);
        }
    }
    /**
     * Clears the left slot first, then shows the left cart with the same badge rule.
     */
    public void setLeftShoppingCarLayout(){
        removeLeftView();
        layout_left.setVisibility(VISIBLE);
        layout_shopping_car_left.setVisibility(VISIBLE);
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_left.setVisibility(View.INVISIBLE);
        } else {
            tv_cart_size_left.setVisibility(View.VISIBLE);
            tv_cart_size_left.setText("" + FileUtils.mCartSize);
        }
    }

    /**
     * Second left cart with the same badge rule. The main left children are not touched.
     */
    public void setLeftSecondShoppingCarLayout() {
        layout_left.setVisibility(VISIBLE);
        tv_left_sencond.setVisibility(GONE);
        img_left_image_sencond.setVisibility(GONE);
        layout_shopping_car_left_second.setVisibility(VISIBLE);
        if (FileUtils.mCartSize < 1) {
            tv_cart_size_left_second.setVisibility(View.INVISIBLE);
        } else {
            tv_cart_size_left_second.setVisibility(View.VISIBLE);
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
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name. A bad string such as "#12345"
     * throws, the stack trace is printed, and the background stays unchanged.
     */
    public void setHeaderViewBackGroundColor(String color_str) {
        try {
            relativeLayout_header.setBackgroundColor(Color.parseColor(color_str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failing resource lookup is caught and printed, leaving the background as it was.
     */
    public void setHeaderViewBackGroundColor(int resource_id) {
        try {
            relativeLayout_header.setBackgroundResource(resource_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示阴影线
     *
     * @param color_str 阴影线颜色
     */
    public void showShadowLine(String color_str) {
        // The line is made visible before parsing, so with a bad string it shows with its previous
        // colour.
        try {
            viewShadowLine.setVisibility(VISIBLE);
            viewShadowLine.setBackgroundColor(Color.parseColor(color_str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示阴影线
     *
     * @param color 阴影线颜色
     */
    public void showShadowLine(int color) {
        // Takes a packed ARGB int, so a 0 here draws a transparent line rather than hiding it.
        try {
            viewShadowLine.setVisibility(VISIBLE);
            viewShadowLine.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示订单评论评价星级视图
     * @param headerImageUrl 头图地址
     * @param level 星级
     */
    public void showOrderCommentSatisfactionHeaderView(String headerImageUrl,int level){
        // A null URL keeps the previous header image. The star level and the visibility are
        // applied in either case.
        if (headerImageUrl != null) {
            Glide.with(mContext)
                    .load(headerImageUrl)
                    .placeholder(R.mipmap.img_the_beast_default_100_104)
                    .into(imgOrderCommentHeaderImage);
        }
        viewOrderCommentDegreeOfSatisfactionHeaderView.setStar(level);
        layoutOrderCommentHeader.setVisibility(VISIBLE);
    }

    public void hideOrderCommentSatisfactionHeaderView(){
        layoutOrderCommentHeader.setVisibility(GONE);
    }

    public void hideShadowLine() {
        viewShadowLine.setVisibility(GONE);
    }

    /**
     * 沉浸式布局：显示状态栏占位视图并设置其高度
     *
     * @param statusBarHeight 状态栏占位视图高度
     */
    public void setMaterialDesignLayout(int statusBarHeight) {
        // The height is in pixels and replaces the placeholder's layout height.
        viewStatusBarSpace.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewStatusBarSpace.getLayoutParams();
        layoutParams.height = statusBarHeight;
        viewStatusBarSpace.setLayoutParams(layoutParams);
    }

    /**
     * 不使用沉浸式：隐藏状态栏占位视图并将其高度置为0
     */
    public void setNotMaterialDesignLayout(int statusBarHeight) {
        // Zero height with INVISIBLE means the placeholder takes no space.
        viewStatusBarSpace.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewStatusBarSpace.getLayoutParams();
        layoutParams.height = 0;
        viewStatusBarSpace.setLayoutParams(layoutParams);
    }

    /**
     * 设置购物车上的数量
     */
    public void setCartSize(){
        // A count below 1 hides the badge but keeps its space. For example, 12 shows "12".
        if (FileUtils.mCartSize < 1) {
            tv_cart_size.setVisibility(View.INVISIBLE);
        } else {
            tv_cart_size.setVisibility(View.VISIBLE);
            tv_cart_size.setText("" + FileUtils.mCartSize);
        }
    }

    /**
     * 设置标题的左右icon颜色及购物车样式
     * 白色返回箭头、白色购物车图标，购物车数量为黑色文字白色背景
     */
    public void setWhiteArrowandCard(){
        // Also calls setLeftDrawable, so the left text and left cart are hidden in favour of the
        // white back arrow.
        img_shopping_car.setImageResource(R.mipmap.ic_shopping_car_white);
        tv_cart_size.setTextColor(UIUtils.getColor(R.color.black));
        tv_cart_size.setBackgroundResource(R.drawable.bg_cart_size_white);
        setLeftDrawable(R.mipmap.ic_back_white);
    }

    /**
     * 设置标题的左右icon颜色及购物车样式
     * 黑色返回箭头、黑色购物车图标，购物车数量为白色文字
     */
    public void setBlackArrowandCard(){
        // Also calls setLeftDrawable, so the left text and left cart are hidden in favour of the
        // black back arrow.
        img_shopping_car.setImageResource(R.mipmap.ic_shopping_car);
        tv_cart_size.setTextColor(UIUtils.getColor(R.color.white));
        tv_cart_size.setBackgroundResource(R.drawable.bg_cart_size);
        setLeftDrawable(R.mipmap.ic_back);
    }

    public void setAppDefaultRightIconsvisibility() {
        // Brings back the default search and cart only while no custom right icon has been set
        // through setRightDrawable.
        if (!isSetByJS) {
            img_search.setVisibility(VISIBLE);
            layout_shopping_car.setVisibility(VISIBLE);
        }
    }
}
