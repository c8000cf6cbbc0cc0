/*
 * Binder interface for passing a DataBuffer to another process, optionally together with a
 * Callback.
 */
package cn.teltario.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface Invoker extends IInterface {

    void invoke(DataBuffer buffer) throws RemoteException;

    void invokeWithCallback(DataBuffer buffer, Callback callback)
            throws RemoteException;

}
