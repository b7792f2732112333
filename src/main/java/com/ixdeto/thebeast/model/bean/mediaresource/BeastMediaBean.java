package com.ixdeto.thebeast.model.bean.mediaresource;

import android.os.Parcelable;

/**
 * A media item of a product (image or video), addressed by its url. Subclasses write their own
 * fields to the parcel and carry their own CREATOR.
 */
public abstract class BeastMediaBean implements Parcelable {

    public String url;

    public BeastMediaBean(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
