package com.ixlara.reader.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds {@link ADModel}s from a Parcel through the model's Parcel constructor.
 */
final class ADModelCreator implements Parcelable.Creator<ADModel> {

    @Override
    public ADModel createFromParcel(Parcel in) {
        return new ADModel(in);
    }

    @Override
    public ADModel[] newArray(int size) {
        return new ADModel[size];
    }
}
