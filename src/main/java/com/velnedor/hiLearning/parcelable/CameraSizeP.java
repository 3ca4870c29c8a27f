/*
 * Holds one photo size and one preview size as four public ints and flattens them into a Parcel.
 * The Parcel constructor must read the ints in the same order writeToParcel writes them: photo
 * width, photo height, preview width, preview height. CREATOR uses that constructor, so swapping
 * any two lines on one side would silently exchange values.
 */
package com.velnedor.hiLearning.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class CameraSizeP implements Parcelable {
    
    public int photoWidth;
    public int photoHeight;
    public int previewWidth;
    public int previewHeight;    

    public CameraSizeP() {
        //Nothing...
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
        // This order is the layout that the Parcel constructor reads back.
        dest.writeInt(photoWidth);
        dest.writeInt(photoHeight);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
    }

    public static final Creator<CameraSizeP> CREATOR = new Creator<CameraSizeP>() {
        @Override
        public CameraSizeP createFromParcel(Parcel source) {
            return new CameraSizeP(source);
        }

        @Override
        public CameraSizeP[] newArray(int size) {
            return new CameraSizeP[size];
        }
    };
    
    public void setPhotoSize(int width, int height) {
        this.photoWidth = width;
        this.photoHeight = height;
    }
    
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }    

}
