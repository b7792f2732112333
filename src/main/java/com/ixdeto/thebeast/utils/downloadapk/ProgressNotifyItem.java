/*
 * Holds the resource ids and ticker text that ProgressNotificationSupport reads to build and
 * redraw its notification: an icon, a layout, and three view ids inside that layout for the logo,
 * the percentage text and the progress bar.
 */
package com.ixdeto.thebeast.utils.downloadapk;

public class ProgressNotifyItem {
    // 状态栏图标
    private int tickerIcon;

    // 状态栏文字
    private String tickerText;
    // 状态栏布局
    private int layout;

    // 进度文本
    private int textView;

    // 图标
    private int logoView;

    // 进度条
    private int progressView;

    /**
     * Arguments run icon, text, layout, logo view, text view, progress view; logoView comes before
     * textView here, unlike the field order, so callers must follow this order.
     */
    public ProgressNotifyItem(int tickerIcon, String tickerText, int layout,
                              int logoView, int textView, int progressView) {
        super();
        this.tickerIcon = tickerIcon;
        this.tickerText = tickerText;
        this.layout = layout;
        this.textView = textView;
        this.logoView = logoView;
        this.progressView = progressView;
    }

    public int getLogoView() {
        return logoView;
    }

    public void setLogoView(int logoView) {
        this.logoView = logoView;
    }

    public int getTickerIcon() {
        return tickerIcon;
    }

    public void setTickerIcon(int tickerIcon) {
        this.tickerIcon = tickerIcon;
    }

    public String getTickerText() {
        return tickerText;
    }

    public void setTickerText(String tickerText) {
        this.tickerText = tickerText;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getTextView() {
        return textView;
    }

    public void setTextView(int textView) {
        this.textView = textView;
    }

    public int getProgressView() {
        return progressView;
    }

    public void setProgressView(int progressView) {
        this.progressView = progressView;
    }

}
