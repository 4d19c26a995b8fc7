// Stand-in: an outside app's contract (the connection the screen reader bound by TalkbackConnector
// calls back), hand-written in the shape of net.evnotec.soundback.IEvnotecImeConnection.
package net.evnotec.tback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImeConnection extends IInterface {
  /**
   * The local Binder implementation of the IImeConnection.
   */
  abstract class Stub extends Binder implements IImeConnection {
    /**
     * Unlike an AIDL-generated Stub, this one has no static asInterface method and no Proxy class,
     * so it can only receive incoming transactions; a caller holding a remote IBinder cannot turn
     * it into an IImeConnection through this stub.
     */
    private static final String DESCRIPTOR = "net.evnotec.tback.IImeConnection";

    // Construct the stub and attach it to the interface.
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(
            int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_commitText: {
          data.enforceInterface(DESCRIPTOR);
          commitText(data.readString());
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_delete: {
          data.enforceInterface(DESCRIPTOR);
          delete();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_deleteAll: {
          data.enforceInterface(DESCRIPTOR);
          deleteAll();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getClipData: {
          data.enforceInterface(DESCRIPTOR);
          final String result = getClipData();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        }
        case TRANSACTION_isInputViewShown: {
          data.enforceInterface(DESCRIPTOR);
          final boolean result = isInputViewShown();
          reply.writeNoException();
          reply.writeInt((result) ? 1 : 0);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    protected static final int TRANSACTION_commitText =
            (IBinder.FIRST_CALL_TRANSACTION + 0);
    protected static final int TRANSACTION_delete =
            (IBinder.FIRST_CALL_TRANSACTION + 1);
    protected static final int TRANSACTION_deleteAll =
            (IBinder.FIRST_CALL_TRANSACTION + 2);
    protected static final int TRANSACTION_getClipData =
            (IBinder.FIRST_CALL_TRANSACTION + 3);
    protected static final int TRANSACTION_isInputViewShown =
            (IBinder.FIRST_CALL_TRANSACTION + 4);
  }

  void commitText(String text) throws RemoteException;

  void delete() throws RemoteException;

  void deleteAll() throws RemoteException;

  String getClipData() throws RemoteException;

  boolean isInputViewShown() throws RemoteException;
}
