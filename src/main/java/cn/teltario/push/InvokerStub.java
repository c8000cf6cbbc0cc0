package cn.teltario.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InvokerStub extends Binder implements Invoker {

    public InvokerStub() {
        attachInterface(this, "cn.teltario.push.IAIDLInvoke");
    }

    public static Invoker asInterface(IBinder ibinder) {
        if (ibinder == null)
            return null;
        // Inside the same process the local object is returned directly, so calls skip parceling.
        IInterface iinterface = ibinder.queryLocalInterface("cn.teltario.push.IAIDLInvoke");
        if (iinterface != null && ((iinterface instanceof Invoker)))
            return (Invoker) iinterface;
        else
            return new InvokerProxy(ibinder);
    }

    public static Invoker getDefaultImpl() {
        // Shares the fallback field stored on InvokerProxy.
        return InvokerProxy.defaultImpl;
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
                // Throws if the caller's interface token does not match, so a mismatched client
                // fails before any argument is read.
                parcel.enforceInterface("cn.teltario.push.IAIDLInvoke");
                DataBuffer data_buffer1;
                if (parcel.readInt() != 0) {
                    data_buffer1 = DataBuffer.CREATOR.createFromParcel(parcel);
                } else {
                    data_buffer1 = null;
                }
                invoke(data_buffer1);
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("cn.teltario.push.IAIDLInvoke");
                DataBuffer data_buffer;
                if (parcel.readInt() != 0) {
                    data_buffer = DataBuffer.CREATOR.createFromParcel(parcel);
                } else {
                    data_buffer = null;
                }
                // Transaction 2 is sent one-way, so nothing is written to the reply.
                invokeWithCallback(data_buffer, CallbackStub.asInterface(parcel.readStrongBinder()));
                return true;

            // Answers the interface descriptor query with the same token the proxies write.
            case INTERFACE_TRANSACTION:
                parcel1.writeString("cn.teltario.push.IAIDLInvoke");
                return true;
        }
        return super.onTransact(i, parcel, parcel1, j);
    }

}
