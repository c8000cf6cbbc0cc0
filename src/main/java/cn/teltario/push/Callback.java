/*
 * Binder-capable interface whose one method hands over a DataBuffer.
 */
package cn.teltario.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface Callback extends IInterface {

    void call(DataBuffer buffer) throws RemoteException;

}
