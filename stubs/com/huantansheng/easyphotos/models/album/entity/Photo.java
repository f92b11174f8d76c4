/*
 * Stand-in for com.huantansheng.easyphotos.models.album.entity.Photo (EasyPhotos, JitPack only): one
 * chosen picture, with the path of a file that holds it.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a name and a path, whereas the EasyPhotos Photo also carries the picture's URI, size
 * and dimensions.
 */
public class Photo implements Parcelable {
    public String name;
    public String path;

    public Photo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    protected Photo(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
