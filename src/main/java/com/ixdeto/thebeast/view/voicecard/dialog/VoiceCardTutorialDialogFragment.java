/*
 * Shows a frameless dialog with a title above a numbered list of tutorial steps, each with a
 * message and an icon loaded from a URL. newInstance packs the title and item array from a
 * VoiceCardInfo into the fragment arguments. onCreate reads them back, onCreateView binds the
 * title and feeds the array to a RecyclerView, and onViewCreated wires the close button to an
 * optional listener. Because onCreate reads the arguments without a null check, the dialog must be
 * built through newInstance. Resume, visibility, hidden-state changes and clicks are reported to
 * the analytics SDK.
 */
package com.ixdeto.thebeast.view.voicecard.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.voicecard.ToturialMessageItem;
import com.ixdeto.thebeast.model.voicecard.VoiceCardInfo;

public class VoiceCardTutorialDialogFragment extends DialogFragment {

    private  final int DEFAULT_INNER_VIEW_WIDTH_IN_DP = 307;
    private  final int DEFAULT_INNER_VIEW_HEIGHT_IN_DP = 346;

    /**
     * newInstance writes under these keys and onCreate reads under them, so both must use the same
     * constants.
     */
    private static final String BUNDLE_KEY_FOR_TITLE = "title";
    private static final String BUNDLE_KEY_FOR_ITEMS = "items";

    /**
     * Set in onCreate before any view exists; the adapter indexes it directly and reads its length
     * for the row count.
     */
    private ToturialMessageItem[] items;
    private String title;

    private View content;
    private ImageButton closeButton;
    private TextView titleView;
    private RecyclerView messageView;

    private OnCloseButtonClickListener onCloseButtonClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With STYLE_NO_FRAME the dialog draws no frame of its own, so the inflated layout
        // supplies its whole look.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Panel);

        Bundle args = getArguments();
        // The array is stored as a Serializable by newInstance and cast back to its element type
        // here.
        items = (ToturialMessageItem[]) args.getSerializable(BUNDLE_KEY_FOR_ITEMS);
        title = args.getString(BUNDLE_KEY_FOR_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.dialog_voicecard_tutorial, container, false);

        closeButton = content.findViewById(R.id.imageButtonClose);
        messageView = content.findViewById(R.id.recycleViewMessages);
        titleView = content.findViewById(R.id.textViewTitle);

        titleView.setText(title);

        // A vertical LinearLayoutManager gives one row per item, top to bottom.
        messageView.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows are inflated with the activity's inflater, attached to the parent only by
                // layout params (attachToRoot is false).
                LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                View convertView = mInflater.inflate(R.layout.layout_voicecard_tutorial_item, parent, false);
                return new ItemViewHolder(convertView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ToturialMessageItem item = items[position];
                if (!(holder instanceof ItemViewHolder)) {
                    throw new RuntimeException("Wrong view holder, passed.");
                }
                ItemViewHolder theHolder = (ItemViewHolder) holder;
                // Step numbers are 1-based: position 0 shows "1" and position 2 shows "3".
                theHolder.numberView.setText(String.valueOf(position + 1));
                theHolder.messageView.setText(item.message);
                // Glide loads the icon asynchronously into the row's image view, from the item's
                // URL string parsed into a Uri.
                Glide.with(getContext())
                        .load(Uri.parse(item.iconUrl))
                        .into(theHolder.iconView);
            }

            @Override
            public int getItemCount() {
                // The row count equals the array length, so each element gets exactly one row.
                return items.length;
            }
        });

        return content;
    }

    /**
     * Optional; while unset, a close click only records the analytics event.
     */
    public void setOnCloseButtonClickListener(OnCloseButtonClickListener onCloseButtonClickListener) {
        this.onCloseButtonClickListener = onCloseButtonClickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a listener the button does not close the dialog by itself; the listener
                // decides what closing means.
                if (null != onCloseButtonClickListener) {
                    onCloseButtonClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * The only path shown that fills the arguments onCreate depends on.
     */
    public static VoiceCardTutorialDialogFragment newInstance(VoiceCardInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_FOR_TITLE, info.title);
        bundle.putSerializable(BUNDLE_KEY_FOR_ITEMS, info.items);

        VoiceCardTutorialDialogFragment fragment = new VoiceCardTutorialDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Caches a row's three child views so binding does not search the row again.
     */
    static private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView numberView, messageView;
        ImageView iconView;

        ItemViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.textViewNumber);
            messageView = itemView.findViewById(R.id.textViewMessage);
            iconView = itemView.findViewById(R.id.imageViewIcon);
        }
    }

    public interface OnCloseButtonClickListener {
        void onClick(View v);
    }

    private OnDismissListener mOnDismissListener;
    public void setOnDismissListener(OnDismissListener l) {
        mOnDismissListener = l;
    }

    @Override
    public void dismiss() {
        // The framework dismissal runs first; the listener, if set, is told afterwards.
        super.dismiss();
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
