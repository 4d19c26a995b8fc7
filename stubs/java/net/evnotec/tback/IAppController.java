// Stand-in: an outside app's contract (the screen reader that TalkbackConnector binds), hand-written
// from its callers in the shape of net.evnotec.soundback.IEvnotecImeService.
package net.evnotec.tback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every call passes the caller's binder first, so the service can tell its clients apart.
 */
public interface IAppController extends IInterface {
  /**
   * The local Binder implementation of the IAppController.
   */
  abstract class Stub extends Binder implements IAppController {
    private static final String DESCRIPTOR = "net.evnotec.tback.IAppController";

    /**
     * Cast an IBinder object into an IAppController interface, generating a proxy if needed.
     */
    public static IAppController asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // This stub's Stub never calls attachInterface and has no onTransact. queryLocalInterface
      // therefore finds nothing, even for a subclass of it in this process, so that object is
      // wrapped in a Proxy whose calls reach Binder's default handling. A Stub made by the AIDL
      // tool attaches itself in its constructor, comes back unwrapped and dispatches these codes.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IAppController) {
        return (IAppController) iin;
      }
      return new Stub.Proxy(obj);
    }

    /**
     * Implementation of the interface methods for the client: each call writes the token, the
     * caller and the arguments, transacts and reads the exception header before any result.
     */
    private static class Proxy implements IAppController {
      private final IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          mRemote.transact(code, data, reply, 0);
          reply.readException();
          return reply;
        } catch (RemoteException | RuntimeException e) {
          reply.recycle();
          throw e;
        } finally {
          data.recycle();
        }
      }

      private static Parcel start(IBinder caller) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(caller);
        return data;
      }

      @Override
      public void setImeConnection(IBinder caller, IImeConnection connection) throws RemoteException {
        Parcel data = start(caller);
        data.writeStrongBinder(connection != null ? connection.asBinder() : null);
        call(TRANSACTION_setImeConnection, data).recycle();
      }

      @Override
      public void startTouchExploration(IBinder caller) throws RemoteException {
        call(TRANSACTION_startTouchExploration, start(caller)).recycle();
      }

      @Override
      public void stopTouchExploration(IBinder caller) throws RemoteException {
        call(TRANSACTION_stopTouchExploration, start(caller)).recycle();
      }

      @Override
      public int speak(IBinder caller, String text, int flush, int immediate, String token, int delay)
          throws RemoteException {
        Parcel data = start(caller);
        data.writeString(text);
        data.writeInt(flush);
        data.writeInt(immediate);
        data.writeString(token);
        data.writeInt(delay);
        Parcel reply = call(TRANSACTION_speak, data);
        try {
          return reply.readInt();
        } finally {
          reply.recycle();
        }
      }

      @Override
      public int playAudio(IBinder caller, String path) throws RemoteException {
        Parcel data = start(caller);
        data.writeString(path);
        Parcel reply = call(TRANSACTION_playAudio, data);
        try {
          return reply.readInt();
        } finally {
          reply.recycle();
        }
      }

      @Override
      public String[] getClipData(IBinder caller) throws RemoteException {
        Parcel reply = call(TRANSACTION_getClipData, start(caller));
        try {
          return reply.createStringArray();
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void onPrimaryClipChanged(IBinder caller) throws RemoteException {
        call(TRANSACTION_onPrimaryClipChanged, start(caller)).recycle();
      }
    }

    static final int TRANSACTION_setImeConnection = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_startTouchExploration = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stopTouchExploration = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_speak = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_playAudio = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getClipData = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onPrimaryClipChanged = (IBinder.FIRST_CALL_TRANSACTION + 6);
  }

  void setImeConnection(IBinder caller, IImeConnection connection) throws RemoteException;

  void startTouchExploration(IBinder caller) throws RemoteException;

  void stopTouchExploration(IBinder caller) throws RemoteException;

  int speak(IBinder caller, String text, int flush, int immediate, String token, int delay)
      throws RemoteException;

  int playAudio(IBinder caller, String path) throws RemoteException;

  String[] getClipData(IBinder caller) throws RemoteException;

  void onPrimaryClipChanged(IBinder caller) throws RemoteException;
}
