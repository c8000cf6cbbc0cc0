/*
 * Carries a string key and a Bundle of extras between processes by writing and reading both fields
 * in the same order.
 */
package cn.teltario.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataBuffer implements Parcelable {

    public static final Parcelable.Creator<DataBuffer> CREATOR = new DataBufferCreator();
    public String key;
    public Bundle extras;

    protected DataBuffer(Parcel parcel) {
        // Reads must follow writeToParcel's order, key then bundle; swapping either side would
        // misparse every incoming buffer.
        key = parcel.readString();
        extras = parcel.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeBundle(extras);
    }

    public DataBuffer(String key, Bundle extras) {
        this.key = key;
        this.extras = extras;
    }
}
