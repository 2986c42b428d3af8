/*
 * Base for binder client proxies. obtainParcel starts a request stamped with the interface
 * descriptor. transactForReply or transact sends it synchronously to the remote binder and
 * rethrows any exception the remote wrote into the reply. Both recycle the request. transact also
 * recycles the reply, while transactForReply returns the reply for the caller to read and recycle.
 */
package app.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
  public final IBinder remote;
  public final String descriptor;

  @Override
  public final IBinder asBinder() {
    return this.remote;
  }

  /**
   * Arguments must be written after the token, and the parcel passed to transact or
   * transactForReply, which recycle it.
   */
  public final Parcel obtainParcel() {
    Parcel obtain = Parcel.obtain();
    obtain.writeInterfaceToken(this.descriptor);
    return obtain;
  }

  public final Parcel transactForReply(int code, Parcel parcel) throws RemoteException {
    Parcel obtain = Parcel.obtain();
    try {
      this.remote.transact(code, parcel, obtain, 0);
      obtain.readException();
      return obtain;
    } catch (RuntimeException e) {
      // The reply is recycled here only on a RuntimeException; on success, ownership passes to the
      // caller.
      obtain.recycle();
      throw e;
    } finally {
      parcel.recycle();
    }
  }

  public final void transact(int code, Parcel parcel) throws RemoteException {
    Parcel obtain = Parcel.obtain();
    try {
      this.remote.transact(code, parcel, obtain, 0);
      obtain.readException();
    } finally {
      parcel.recycle();
      obtain.recycle();
    }
  }

  public RemoteProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }
}
