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

    CallbackProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void call(DataBuffer buffer)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.teltario.push.IAIDLCallback");
            if (buffer != null) {
                // Presence flag matching the one written for Invoker calls, so a null buffer
                // arrives as null.
                data.writeInt(1);
                buffer.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // One-way call; fall back to the default implementation when not handled
            if (remote.transact(1, data, null, IBinder.FLAG_ONEWAY) || CallbackStub.getDefaultImpl() == null)
                return;
            CallbackStub.getDefaultImpl().call(buffer);
        } finally {
            data.recycle();
        }
    }
}
