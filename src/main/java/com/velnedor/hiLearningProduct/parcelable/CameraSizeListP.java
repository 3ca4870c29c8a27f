/*
 * Wraps a list of CameraSizeP entries so the whole list can be sent in an Android Parcel. The
 * Parcel constructor fills the initially empty list through readTypedList with the element
 * CREATOR, and writeToParcel writes it back with writeTypedList, so both sides keep the same
 * element order.
 */
package com.velnedor.hiLearningProduct.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CameraSizeListP implements Parcelable {

    private List<CameraSizeP> sizeList = new ArrayList<>();

    public CameraSizeListP() {

    }

    public CameraSizeListP(Parcel in) {
        in.readTypedList(sizeList, CameraSizeP.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sizeList);
    }

    public static final Creator<CameraSizeListP> CREATOR = new Creator<CameraSizeListP>() {
        @Override
        public CameraSizeListP createFromParcel(Parcel in) {
            return new CameraSizeListP(in);
        }

        @Override
        public CameraSizeListP[] newArray(int size) {
            return new CameraSizeListP[size];
        }
    };

    public List<CameraSizeP> getSizeList() {
        return sizeList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes made through that list
     * show in getSizeList and in what gets written.
     */
    public void setSizeList(List<CameraSizeP> sizeList) {
        this.sizeList = sizeList;
    }
}
