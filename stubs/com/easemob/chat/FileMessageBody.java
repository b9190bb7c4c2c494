// Stand-in for the Easemob chat SDK's FileMessageBody: a file message's file, with the address
// it is downloaded from (remote url, share secret) and the local path it is kept at. It is
// Parcelable, so a screen can hand it to another in an intent.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody extends MessageBody implements Parcelable {

    private final String fileName;
    private final String localUrl;
    private final String remoteUrl;
    private final String secret;

    public FileMessageBody(String fileName, String localUrl, String remoteUrl, String secret) {
        this.fileName = fileName;
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.secret = secret;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /** The share secret the file server asks for in the "share-secret" header, or null. */
    public String getSecret() {
        return secret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localUrl);
        dest.writeString(remoteUrl);
        dest.writeString(secret);
    }

    public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
        @Override
        public FileMessageBody createFromParcel(Parcel in) {
            return new FileMessageBody(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public FileMessageBody[] newArray(int size) {
            return new FileMessageBody[size];
        }
    };
}
