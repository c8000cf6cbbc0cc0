package cn.teltario.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of "cn.teltario.push.IAIDLCallback"; code 1 must match what the callback stub handles.
 */
final class CallbackProxy
        implements Callback {

    private IBinder remote;
    public static Callback defaultImpl;

    CallbackProxy(IBinder ibinder) {
        remote = ibinder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void call(DataBuffer data_buffer)
            throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("cn.teltario.push.IAIDLCallback");
            if (data_buffer != null) {
                // Presence flag matching the one written for Invoker calls, so a null buffer
                // arrives as null.
                parcel.writeInt(1);
                data_buffer.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // One-way call; fall back to the default implementation when not handled
            if (remote.transact(1, parcel, null, 1) || CallbackStub.getDefaultImpl() == null)
                return;
            CallbackStub.getDefaultImpl().call(data_buffer);
        } finally {
            parcel.recycle();
        }
    }
}
