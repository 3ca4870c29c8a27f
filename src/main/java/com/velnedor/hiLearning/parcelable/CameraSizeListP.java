/*
 * Carries a list of CameraSizeP entries across an Android Parcel: writeToParcel writes the list as
 * a typed list, and the Parcel constructor, reached through CREATOR, reads it back into the
 * field's initial empty ArrayList. The getter and setter hand out and replace the list by
 * reference.
 */
package com.velnedor.hiLearning.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class CameraSizeListP  implements Parcelable {
    
    private List<CameraSizeP> sizeList = new ArrayList<CameraSizeP>();

    public CameraSizeListP() {
        //Nothing...
    }
    
    public CameraSizeListP(Parcel in) {
        // Reads into the list the field already holds, so entries are appended to it in the order
        // writeTypedList wrote them.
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
        public CameraSizeListP createFromParcel(Parcel source) {
            return new CameraSizeListP(source);
        }

        @Override
        public CameraSizeListP[] newArray(int size) {
            return new CameraSizeListP[size];
        }
    };

    public List<CameraSizeP> getSizeList() {
        return sizeList;
    }

    public void setSizeList(List<CameraSizeP> sizeList) {
        this.sizeList = sizeList;
    }

    

}
