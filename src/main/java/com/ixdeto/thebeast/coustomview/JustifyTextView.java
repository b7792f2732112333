/*
 * Replaces the TextView's text drawing. onDraw walks the lines of the existing Layout and draws
 * each one itself: either plainly, or through drawJustifiedLine, which draws one character at a
 * time with an equal gap after each. Before a layout exists, it falls back to the normal drawing.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that justifies its text: every wrapped line except the last line of a paragraph is
 * stretched to the full width by spreading the extra space evenly between its characters.
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is not called on this path, so the paint gets the text colour for the
        // view's current state here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        CharSequence text = getText();
        int viewWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.subSequence(lineStart, lineEnd).toString();
            float y = top + layout.getLineBaseline(i);
            // The last line, and any line ending in a newline, is drawn unstretched. So is a line
            // of one character, because the gap is divided by length - 1.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (lastOfParagraph || drawn.length() < 2) {
                canvas.drawText(drawn, left, y, paint);
            } else {
                drawJustifiedLine(canvas, drawn, left, y, viewWidth, paint);
            }
        }
    }

    private void drawJustifiedLine(Canvas canvas, String line, float left, float y, int viewWidth, TextPaint paint) {
        float lineWidth = StaticLayout.getDesiredWidth(line, paint);
        // Spreads the leftover width over the spaces between characters: with viewWidth 300, a
        // 280px line and 11 characters, each gap is 2px. A line wider than the view gets no gap.
        float gap = (viewWidth - lineWidth) / (line.length() - 1);
        if (gap < 0) {
            gap = 0;
        }
        float x = left;
        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            canvas.drawText(c, x, y, paint);
            // Each character moves x by its own measured width plus the gap.
            x += StaticLayout.getDesiredWidth(c, paint) + gap;
        }
    }
}
