package com.ixdeto.thebeast.coustomview.shadowImage;

/**
 * Settings of a shadow drawn by {@link ShadowViewHelper}: colour (ARGB) and blur radius in px.
 * Setters return this so they can be chained.
 */
public class ShadowProperty {

    private int shadowColor;
    private int shadowRadius;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }
}
