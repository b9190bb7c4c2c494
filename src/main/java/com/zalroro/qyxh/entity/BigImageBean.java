/*
 * Carries one image's local path, secret, remote path and an isCurrent int across Android Parcels,
 * and CREATOR hands each incoming Parcel to the Parcel constructor.
 */
package com.zalroro.qyxh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BigImageBean implements Parcelable {
    public String localPath;
    public String secret;
    public String remotepath;
    /**
     * Starts at -1 under the no-argument constructor; a copy read from a Parcel takes whatever
     * value was written.
     */
    public int isCurrent = -1;

    public static final Creator<BigImageBean> CREATOR = new Creator<BigImageBean>() {
        @Override
        public BigImageBean[] newArray(int size) {
            return new BigImageBean[size];
        }

        @Override
        public BigImageBean createFromParcel(Parcel source) {
            return new BigImageBean(source);
        }
    };

    public BigImageBean() {
    }

    /**
     * Reads must follow the exact order writeToParcel writes; reordering either side shifts values
     * into the wrong fields.
     */
    public BigImageBean(Parcel source) {
        localPath = source.readString();
        secret = source.readString();
        remotepath = source.readString();
        isCurrent = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(secret);
        dest.writeString(remotepath);
        dest.writeInt(isCurrent);
    }

}
