package com.ixdeto.thebeast.coustomview.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Entrance animations for dialogs: getAnimator().start(view) plays the animation on the dialog's
 * root layout.
 */
public enum Effectstype {

    /**
     * Drops in from above while fading in.
     */
    Slidetop {
        @Override
        void setupAnimation(AnimatorSet animatorSet, View view) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", -300, 0).setDuration(DURATION),
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(DURATION * 3 / 2)
            );
        }
    };

    private static final long DURATION = 700;

    abstract void setupAnimation(AnimatorSet animatorSet, View view);

    public Animator getAnimator() {
        return new Animator(this);
    }

    /**
     * One run of an effect.
     */
    public static class Animator {
        private final Effectstype mType;

        Animator(Effectstype type) {
            mType = type;
        }

        public void start(View view) {
            if (view == null) {
                return;
            }
            AnimatorSet animatorSet = new AnimatorSet();
            mType.setupAnimation(animatorSet, view);
            animatorSet.start();
        }
    }
}
