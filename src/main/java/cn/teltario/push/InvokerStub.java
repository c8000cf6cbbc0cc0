/*
 * Receives Invoker transactions in the serving process and dispatches them to the abstract methods
 * a subclass implements. onTransact checks the interface token and reads the presence marker and
 * buffer in the order InvokerProxy writes them; for code 2 it also turns the passed binder into a
 * Callback. asInterface returns the local object when one is registered, otherwise a proxy.
 */
package cn.teltario.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InvokerStub extends Binder implements Invoker {

    public InvokerStub() {
        // Registers this object under the descriptor so queryLocalInterface can return it directly
        // instead of a proxy.
        attachInterface(this, "cn.teltario.push.IAIDLInvoke");
    }

    public static Invoker asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface("cn.teltario.push.IAIDLInvoke");
        if (local != null && ((local instanceof Invoker)))
            return (Invoker) local;
        else
            return new InvokerProxy(binder);
    }

    public static Invoker getDefaultImpl() {
        return InvokerProxy.defaultImpl;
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
                data.enforceInterface("cn.teltario.push.IAIDLInvoke");
                DataBuffer buffer;
                // Marker 0 means the caller passed null, so no DataBuffer is read.
                if (data.readInt() != 0) {
                    buffer = DataBuffer.CREATOR.createFromParcel(data);
                } else {
                    buffer = null;
                }
                invoke(buffer);
                // invoke is a two-way call, so the proxy's readException expects this marker in
                // the reply.
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("cn.teltario.push.IAIDLInvoke");
                DataBuffer bufferForCallback;
                if (data.readInt() != 0) {
                    bufferForCallback = DataBuffer.CREATOR.createFromParcel(data);
                } else {
                    bufferForCallback = null;
                }
                invokeWithCallback(bufferForCallback, CallbackStub.asInterface(data.readStrongBinder()));
                // Code 2 is sent one-way with no reply parcel, so nothing is written back.
                return true;

            case INTERFACE_TRANSACTION:
                reply.writeString("cn.teltario.push.IAIDLInvoke");
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
