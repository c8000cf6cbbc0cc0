/*
 * Parcelable creator behind DataBuffer.CREATOR that rebuilds buffers from parcels and allocates
 * typed DataBuffer arrays.
 */
package cn.teltario.push;

import android.os.Parcel;
import android.os.Parcelable;

final class DataBufferCreator
    implements Parcelable.Creator
{

    DataBufferCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new DataBuffer(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new DataBuffer[size];
    }
}
