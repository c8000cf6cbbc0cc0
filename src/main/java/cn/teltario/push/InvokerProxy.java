/*
 * Forwards Invoker calls over an IBinder to another process by marshalling them into parcels. Each
 * method writes the interface token, a presence marker and the buffer, then transacts with the
 * code InvokerStub.onTransact switches on: 1 for invoke, which waits for a reply, and 2 for
 * invokeWithCallback, which is one-way. When transact returns false, the static default
 * implementation, if set, runs instead.
 */
package cn.teltario.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the "cn.teltario.push.IAIDLInvoke" binder interface, used when asInterface cannot
 * find a local object.
 */
final class InvokerProxy
    implements Invoker
{

    private IBinder remote;
    /**
     * Shared fallback returned by InvokerStub.getDefaultImpl; consulted only when a transaction
     * returns false.
     */
    public static Invoker defaultImpl;

    InvokerProxy(IBinder binder)
    {
        remote = binder;
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void invoke(DataBuffer buffer)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.teltario.push.IAIDLInvoke");
            // A leading 1 tells the stub a buffer follows, while 0 makes it pass null, so a null
            // buffer arrives as null.
            if(buffer != null)
            {
                data.writeInt(1);
                buffer.writeToParcel(data, 0);
            } else
            {
                data.writeInt(0);
            }
            // Fall back to the default implementation when the remote side does not handle the call
            if(!remote.transact(1, data, reply, 0) && InvokerStub.getDefaultImpl() != null)
            {
                InvokerStub.getDefaultImpl().invoke(buffer);
            } else
            {
                // Rethrows any exception the remote side recorded in the reply; after a successful
                // invoke the stub writes a no-exception marker here.
                reply.readException();
            }
        } finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void invokeWithCallback(DataBuffer buffer, Callback callback)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.teltario.push.IAIDLInvoke");
            if(buffer != null)
            {
                data.writeInt(1);
                buffer.writeToParcel(data, 0);
            } else
            {
                data.writeInt(0);
            }
            // A null callback is written as a null binder.
            IBinder binder = null;
            if(callback != null)
                binder = callback.asBinder();
            data.writeStrongBinder(binder);
            // One-way call; fall back to the default implementation when not handled
            if(remote.transact(2, data, null, IBinder.FLAG_ONEWAY) || InvokerStub.getDefaultImpl() == null)
                return;
            InvokerStub.getDefaultImpl().invokeWithCallback(buffer, callback);
        } finally
        {
            data.recycle();
        }
    }
}
