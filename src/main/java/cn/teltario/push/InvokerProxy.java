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
    public static Invoker defaultImpl;

    InvokerProxy(IBinder ibinder)
    {
        remote = ibinder;
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void invoke(DataBuffer data_buffer)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("cn.teltario.push.IAIDLInvoke");
            if(data_buffer != null)
            {
                // The 1/0 presence flag comes before the buffer so the stub can rebuild a null
                // argument; InvokerStub reads it first.
                parcel.writeInt(1);
                data_buffer.writeToParcel(parcel, 0);
            } else
            {
                parcel.writeInt(0);
            }
            // Fall back to the default implementation when the remote side does not handle the call
            if(!remote.transact(1, parcel, parcel1, 0) && InvokerStub.getDefaultImpl() != null)
            {
                InvokerStub.getDefaultImpl().invoke(data_buffer);
            } else
            {
                // Rethrows any exception the remote side wrote into the reply parcel.
                parcel1.readException();
            }
        } finally
        {
            // Both parcels come from a pool and are recycled even when transact throws.
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public final void invokeWithCallback(DataBuffer data_buffer, Callback callback)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("cn.teltario.push.IAIDLInvoke");
            if(data_buffer != null)
            {
                parcel.writeInt(1);
                data_buffer.writeToParcel(parcel, 0);
            } else
            {
                parcel.writeInt(0);
            }
            IBinder ibinder = null;
            if(callback != null)
                ibinder = callback.asBinder();
            // A null callback is written as a null binder, so the receiving side gets a null
            // callback.
            parcel.writeStrongBinder(ibinder);
            // One-way call; fall back to the default implementation when not handled
            if(remote.transact(2, parcel, null, 1) || InvokerStub.getDefaultImpl() == null)
                return;
            InvokerStub.getDefaultImpl().invokeWithCallback(data_buffer, callback);
        } finally
        {
            parcel.recycle();
        }
    }
}
