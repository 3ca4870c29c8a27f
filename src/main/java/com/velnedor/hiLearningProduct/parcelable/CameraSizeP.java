/*
 * Holds a photo capture size and a camera preview size as four public ints and makes them
 * Parcelable. writeToParcel writes photo width, photo height, preview width and preview height in
 * that order, and the Parcel constructor reads them back in the same order. Changing the order on
 * one side without the other would shift values into the wrong fields.
 */
package com.velnedor.hiLearningProduct.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相機尺寸
 */
public class CameraSizeP implements Parcelable {

    //拍攝照片尺寸
    public int photoWidth;
    public int photoHeight;

    //相機預覽擷取尺寸
    public int previewWidth;
    public int previewHeight;

    public CameraSizeP() {

    }

    public CameraSizeP(Parcel in) {
        photoWidth = in.readInt();
        photoHeight = in.readInt();
        previewWidth = in.readInt();
        previewHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoWidth);
        dest.writeInt(photoHeight);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
    }

    public static final Creator<CameraSizeP> CREATOR = new Creator<CameraSizeP>() {
        @Override
        public CameraSizeP createFromParcel(Parcel in) {
            return new CameraSizeP(in);
        }

        @Override
        public CameraSizeP[] newArray(int size) {
            return new CameraSizeP[size];
        }
    };

    /**
     * The fields are public, so these setters are a convenience; no range or sign check is made on
     * width or height.
     */
    public void setPhotoSize(int width, int height) {
        photoWidth = width;
        photoHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
