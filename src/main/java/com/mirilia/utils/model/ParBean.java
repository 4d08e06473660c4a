/*
 * Parcelable with no fields. writeToParcel writes nothing and the constructor reads nothing, so
 * CREATOR rebuilds an empty instance.
 */
package com.mirilia.utils.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParBean implements Parcelable {
    protected ParBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ParBean> CREATOR = new Creator<ParBean>() {
        @Override
        public ParBean createFromParcel(Parcel in) {
            return new ParBean(in);
        }

        @Override
        public ParBean[] newArray(int size) {
            // Array slots start null; Android fills them when reading parcels.
            return new ParBean[size];
        }
    };
}
