/*
 * Adds a thumbnail url to a media bean and parcels both strings: writeToParcel writes url then
 * thumbnailUrl, and CREATOR reads them back in that same order.
 */
package com.ixdeto.thebeast.model.bean.mediaresource;

import android.os.Parcel;
import android.os.Parcelable;

public class BeastProductVideo extends BeastMediaBean {

    public String thumbnailUrl;

    public BeastProductVideo(String url, String thumbnailUrl) {
        super(url);
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: CREATOR treats the first string read as url and the second as
        // thumbnailUrl, so swapping these writes would swap the fields.
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
    }

    public static final Parcelable.Creator<BeastProductVideo> CREATOR = new Parcelable.Creator<BeastProductVideo>() {
        @Override
        public BeastProductVideo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills url.
            return new BeastProductVideo(in.readString(), in.readString());
        }

        @Override
        public BeastProductVideo[] newArray(int size) {
            return new BeastProductVideo[size];
        }
    };
}
