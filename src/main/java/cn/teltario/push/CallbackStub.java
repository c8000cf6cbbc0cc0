/*
 * Binder-side receiver for the "cn.teltario.push.IAIDLCallback" interface. A subclass implements
 * call, and onTransact unpacks each incoming transaction's argument and hands it to call.
 * asInterface turns any IBinder into a Callback, either as this object itself or as a
 * CallbackProxy that forwards to a remote one.
 */
package cn.teltario.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements Callback {

    public CallbackStub() {
        // Registers this object under the descriptor so that queryLocalInterface in asInterface
        // can find it. The same string must match the one checked in onTransact.
        attachInterface(this, "cn.teltario.push.IAIDLCallback");
    }

    public static Callback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        // Inside the same process the local object is returned directly, so calls skip parceling.
        IInterface local = binder.queryLocalInterface("cn.teltario.push.IAIDLCallback");
        if (local != null && ((local instanceof Callback)))
            return (Callback) local;
        else
            return new CallbackProxy(binder);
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
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.teltario.push.IAIDLCallback");
                DataBuffer buffer;
                // A leading int of 0 marks a null DataBuffer. Any other value means the buffer's
                // parcel form follows.
                if (data.readInt() != 0) {
                    buffer = DataBuffer.CREATOR.createFromParcel(data);
                } else {
                    buffer = null;
                }
                // Transaction 1 is sent one-way, so nothing is written to the reply.
                call(buffer);
                return true;

            // Answers the descriptor query, so a caller can check that the remote side speaks this
            // interface.
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.teltario.push.IAIDLCallback");
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

}
