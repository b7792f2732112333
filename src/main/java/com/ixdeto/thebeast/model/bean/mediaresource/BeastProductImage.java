/*
 * Makes a media bean holding only a url parcelable: writeToParcel writes that one string and
 * CREATOR reads it back into the url constructor.
 */
package com.ixdeto.thebeast.model.bean.mediaresource;

import android.os.Parcel;
import android.os.Parcelable;

public class BeastProductImage extends BeastMediaBean {


    public BeastProductImage(String url) {
        super(url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only url is written here; CREATOR reads exactly one string, so the two must change
        // together.
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BeastProductImage> CREATOR = new Parcelable.Creator<BeastProductImage>() {
        @Override
        public BeastProductImage createFromParcel(Parcel in) {
            return new BeastProductImage(in.readString());
        }

        @Override
        public BeastProductImage[] newArray(int size) {
            return new BeastProductImage[size];
        }
    };
}
