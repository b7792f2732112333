package com.ixdeto.thebeast.coustomview.listener;

/**
 * Callbacks of a countdown (see TimeDownTimer); times are in milliseconds.
 */
public interface IDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
