package cn.teltario.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements Callback {

    public CallbackStub() {
        attachInterface(this, "cn.teltario.push.IAIDLCallback");
    }

    public static Callback asInterface(IBinder ibinder) {
        if (ibinder == null)
            return null;
        // Inside the same process the local object is returned directly, so calls skip parceling.
        IInterface iinterface = ibinder.queryLocalInterface("cn.teltario.push.IAIDLCallback");
        if (iinterface != null && ((iinterface instanceof Callback)))
            return (Callback) iinterface;
        else
            return new CallbackProxy(ibinder);
    }

    public static Callback getDefaultImpl() {
        // Shares the fallback field stored on CallbackProxy.
        return CallbackProxy.defaultImpl;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException {
        switch (i) {
            case 1:
                parcel.enforceInterface("cn.teltario.push.IAIDLCallback");
                DataBuffer data_buffer;
                if (parcel.readInt() != 0) {
                    data_buffer = DataBuffer.CREATOR.createFromParcel(parcel);
                } else {
                    data_buffer = null;
                }
                // Transaction 1 is sent one-way, so nothing is written to the reply.
                call(data_buffer);
                return true;

            case INTERFACE_TRANSACTION:
                parcel1.writeString("cn.teltario.push.IAIDLCallback");
                return true;
        }
        return super.onTransact(i, parcel, parcel1, j);
    }

}
