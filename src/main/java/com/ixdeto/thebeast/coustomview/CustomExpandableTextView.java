/*
 * Builds the displayed text of an expandable row. updateForRecyclerView stores the text, width and
 * state, then buildText lays the text out with StaticLayout at that width. Text that fits in three
 * lines is returned unchanged; longer text gets a clickable toggle span appended. Folded, the text
 * is cut so the ellipsis and the expand link end the third line. Clicking a toggle flips
 * mCurrState, rebuilds the text with the stored width and then calls the OnExpandListener.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that folds to {@link #FOLDED_MAX_LINES} lines with a "展开" (expand) link at the end when it
 * is longer; expanded, it ends with a "收起" (fold) link. The state is given on every bind, so a
 * recycled row shows the state its item had.
 */
public class CustomExpandableTextView extends AppCompatTextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int FOLDED_MAX_LINES = 3;
    private static final String ELLIPSIS = "…";
    private static final String TEXT_EXPAND = " 展开";
    private static final String TEXT_SHRINK = " 收起";
    private static final int COLOR_TOGGLE = Color.parseColor("#576B95");

    private CharSequence mOriginText = "";
    /**
     * This is the width given by the caller, including padding. buildText uses it instead of
     * getWidth(), so the text can be built before this view has been measured.
     */
    private int mTextWidth;
    private int mCurrState = STATE_SHRINK;
    private OnExpandListener mOnExpandListener;

    public CustomExpandableTextView(Context context) {
        super(context);
    }

    public CustomExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandListener(OnExpandListener listener) {
        this.mOnExpandListener = listener;
    }

    /**
     * Binds the text laid out at the given width (px) in the given state (1 expanded, 0 folded).
     */
    public void updateForRecyclerView(String text, int width, int state) {
        mOriginText = text == null ? "" : text;
        mTextWidth = width;
        mCurrState = state;
        // LinkMovementMethod makes the ClickableSpan react to taps. The transparent highlight
        // keeps the tapped link from being shaded.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        super.setText(buildText(), BufferType.SPANNABLE);
    }

    private CharSequence buildText() {
        int width = mTextWidth - getPaddingLeft() - getPaddingRight();
        // A width of 0, or padding at least as wide as mTextWidth, or empty text leaves the text
        // as it is, with no toggle.
        if (width <= 0 || mOriginText.length() == 0) {
            return mOriginText;
        }
        TextPaint paint = getPaint();
        Layout layout = makeLayout(mOriginText, width, paint);
        // Text of three lines or fewer needs no toggle in either state.
        if (layout.getLineCount() <= FOLDED_MAX_LINES) {
            return mOriginText;
        }
        if (mCurrState == STATE_EXPAND) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mOriginText);
            appendToggle(builder, TEXT_SHRINK);
            return builder;
        }
        // Cut the text so that the ellipsis and the link still fit on the last folded line.
        int end = layout.getLineEnd(FOLDED_MAX_LINES - 1);
        // Line index FOLDED_MAX_LINES - 1 is the third line. The range start..end covers it and
        // may end in its newline.
        int start = layout.getLineStart(FOLDED_MAX_LINES - 1);
        float suffixWidth = paint.measureText(ELLIPSIS + TEXT_EXPAND);
        // Removes one character at a time from the end of the third line until the line plus the
        // suffix fits. For example, with width 300, suffix 40 and a 290px line, characters go
        // until the line measures at most 260. If nothing fits, the loop stops at end == start.
        while (end > start) {
            CharSequence lastLine = trimTrailingNewline(mOriginText.subSequence(start, end));
            if (paint.measureText(lastLine, 0, lastLine.length()) + suffixWidth <= width) {
                break;
            }
            end--;
        }
        // Trailing newlines are cut before "…" is appended, so the ellipsis stays on the third
        // line instead of starting a fourth.
        SpannableStringBuilder builder = new SpannableStringBuilder(trimTrailingNewline(mOriginText.subSequence(0, end)));
        builder.append(ELLIPSIS);
        appendToggle(builder, TEXT_EXPAND);
        return builder;
    }

    private static CharSequence trimTrailingNewline(CharSequence text) {
        int length = text.length();
        while (length > 0 && text.charAt(length - 1) == '\n') {
            length--;
        }
        return text.subSequence(0, length);
    }

    @SuppressWarnings("deprecation")
    private Layout makeLayout(CharSequence text, int width, TextPaint paint) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private void appendToggle(SpannableStringBuilder builder, String toggleText) {
        int start = builder.length();
        builder.append(toggleText);
        // The span covers only the toggle words, so taps on the body text do nothing.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the toggle colour without the underline a ClickableSpan has by
                // default.
                ds.setColor(COLOR_TOGGLE);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Rebuilding from the stored text and width is enough, so no new bind is needed. The listener
     * is told after the new text is set.
     */
    private void toggle() {
        if (mCurrState == STATE_SHRINK) {
            mCurrState = STATE_EXPAND;
            super.setText(buildText(), BufferType.SPANNABLE);
            if (mOnExpandListener != null) {
                mOnExpandListener.onExpand(this);
            }
        } else {
            mCurrState = STATE_SHRINK;
            super.setText(buildText(), BufferType.SPANNABLE);
            if (mOnExpandListener != null) {
                mOnExpandListener.onShrink(this);
            }
        }
    }

    public interface OnExpandListener {
        void onExpand(CustomExpandableTextView view);

        void onShrink(CustomExpandableTextView view);
    }
}
