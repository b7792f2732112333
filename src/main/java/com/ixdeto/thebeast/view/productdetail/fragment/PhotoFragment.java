/*
 * Shows one product image as a page in a viewer that closes on tap. newInstance packs a
 * BeastProductImage into the fragment arguments, and onCreate reads it back. onCreateView inflates
 * the layout, looks up the views, starts a Glide load of the image URL, and makes both the image
 * and its surrounding layout dismiss the DialogFragment tagged "fragment_dialog". The other
 * lifecycle overrides only forward events to the Sensors Data auto-track helper.
 */
package com.ixdeto.thebeast.view.productdetail.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.view.productdetail.customview.photoViewPager.PhotoView;

public class PhotoFragment extends Fragment {

    //--------------------------------------------Constants------------------------------------------------

    private static final String EXTRA_KEY_FOR_PHOTO_MODEL = "ExtraKeyForPhotoModel";

    //------------------------------------------Instance Variables-------------------------------------

    private BeastProductImage imageModel;
    private PhotoView photoView;
    private RelativeLayout rlFullView;
    private static FragmentManager thisFm;

    //-------------------------------------------Static Method----------------------------------------

    public static PhotoFragment newInstance(BeastProductImage photoModel) {
        // The model travels in the arguments Bundle so the Android framework restores it when it
        // recreates the fragment; onCreate reads it back under the same key.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_KEY_FOR_PHOTO_MODEL, photoModel);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setArguments(args);
        return photoFragment;
    }

    //------------------------------------------LifeCircle------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The fragment must be created through newInstance: without arguments, getArguments
        // returns null and this line throws a NullPointerException.
        imageModel = bundle.getParcelable(EXTRA_KEY_FOR_PHOTO_MODEL);

    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_photo, container, false);

        //findViews
        findViews(view);

        // loadImage writes into photoView, so findViews must run before it.
        loadImage();

        rlFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                 // The tag is looked up in the activity's fragment manager, so this closes
                 // whichever dialog holds this page; when no fragment has the tag, only the click
                 // is tracked. The cast assumes the tagged fragment is a DialogFragment.
                 Fragment fragment1=getActivity().getSupportFragmentManager().findFragmentByTag("fragment_dialog");

                 if(fragment1!=null)
                 ((DialogFragment)fragment1).dismiss();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Tapping the picture closes the dialog in the same way as tapping the surrounding layout.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Fragment fragment1=getActivity().getSupportFragmentManager().findFragmentByTag("fragment_dialog");
                if(fragment1!=null)
                ((DialogFragment)fragment1).dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        return view;
    }


    /**
     * 加载图片
     */
    private void loadImage() {
        // With a null model or an empty URL, the image view stays blank and keeps its layout
        // background.
        if(imageModel==null||StringUtils.isEmpty( imageModel.url )){
            return ;
        }
        // Glide is bound to the activity, so the request follows the activity's lifecycle rather
        // than this fragment's.
        Glide
                .with(getActivity())
                .load(Uri.parse(imageModel.url))
                .into(photoView);
        // The white background is set only when a load was started.
        photoView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void findViews(View view) {
        photoView = view.findViewById(R.id.photoView);
        rlFullView = view.findViewById(R.id.rl_fullView);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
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
