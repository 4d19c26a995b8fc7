/*
 * Client-side binding for a remote service that offers speech, touch-exploration, node-click and
 * node-action operations and accepts an IEvnotecImeConnection callback. asInterface turns an
 * IBinder into this interface: it returns the in-process object when the binder is local and wraps
 * it in Proxy otherwise. Each Proxy method writes the token, the caller binder and its arguments
 * into pooled Parcels, makes a blocking transaction with a fixed code, then reads the exception
 * header and any result. If the remote reports the code as unhandled and sDefaultImpl is set, the
 * call is handed to that object instead.
 */
package net.evnotec.soundback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IEvnotecImeService extends IInterface {
  /**
   * The local Binder implementation of the IEvnotecImeService.
   */
  abstract class Stub extends Binder implements IEvnotecImeService {
    /**
     * Written first into every request; the receiver's enforceInterface rejects any request whose
     * token differs.
     */
    private static final String DESCRIPTOR = "net.evnotec.soundback.IEvnotecImeService";

    /**
     * Cast an IBinder object into an IEvnotecImeService interface, generating a proxy if
     * needed.
     */
    public static IEvnotecImeService asInterface(IBinder obj) {
      // A null binder yields null rather than a Proxy, so callers must check the result.
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface returns an object only when one was attached under this descriptor in
      // this process; calls then go straight to it without Parcels.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IEvnotecImeService))) {
        return ((IEvnotecImeService) iin);
      }
      // Binder from another process, or one without a matching local object: every call is
      // marshalled through Parcels.
      return new Stub.Proxy(obj);
    }

    /**
     * Implementation of the interface methods for the client
     */
    public static class Proxy implements IEvnotecImeService {
      // Cache the remote side of the IPC connection.
      public IBinder mRemote;

      /**
       * The binder is stored as given and its liveness is not checked; a dead remote shows up
       * later as a RemoteException from transact.
       */
      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      /**
       * The boolean is sent as int 1 or 0. Fields go out as token, caller, flag, and the receiver
       * must read them in that order.
       */
      public void requestTouchExplorationState(
              IBinder caller, boolean enable) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          data.writeInt(((enable) ? (1) : (0)));
          // Flags 0 makes this a two-way call that blocks until the remote returns.
          boolean status = mRemote.transact(Stub.TRANSACTION_requestTouchExplorationState,
              data, reply, 0);
          // false means the remote did not handle the code; a set default implementation then
          // takes the call locally, and the reply is never read.
          if (!status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().requestTouchExplorationState(caller, enable);
            return;
          }
          // Rethrows an exception the remote wrote into the reply header, so remote failures reach
          // the caller.
          reply.readException();
        } finally {
          // Both Parcels go back to the pool on every path, including the early return and thrown
          // exceptions; neither may be used after recycle.
          reply.recycle();
          data.recycle();
        }
      }

      public void onInputModeChanged(IBinder caller, boolean is_full_screen_mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          data.writeInt(((is_full_screen_mode) ? (1) : (0)));
          boolean status = mRemote.transact(Stub.TRANSACTION_onInputModeChanged,
                  data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onInputModeChanged(caller, is_full_screen_mode);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * The rectangle edges go out as left, top, right, bottom, and the receiver must read them in
       * that order.
       */
      public void setTouchExplorePassThrough(
              IBinder caller, int left, int top, int right, int bottom) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          data.writeInt(left);
          data.writeInt(top);
          data.writeInt(right);
          data.writeInt(bottom);
          boolean status = mRemote.transact(Stub.TRANSACTION_setTouchExplorePassThrough,
              data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setTouchExplorePassThrough(caller, left, top, right, bottom);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void speak(
              IBinder caller, String text, int mode, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          // writeString encodes null distinctly, so a null text reaches the receiver as null.
          data.writeString(text);
          data.writeInt(mode);
          data.writeInt(flags);
          boolean status = mRemote.transact(Stub.TRANSACTION_speak, data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().speak(caller, text, mode, flags);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void interrupt(IBinder caller) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          boolean status = mRemote.transact(Stub.TRANSACTION_interrupt, data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().interrupt(caller);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean performClick(IBinder caller, List<String> nodeTexts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          // The list is written as a count followed by each entry.
          data.writeStringList(nodeTexts);
          boolean status = mRemote.transact(Stub.TRANSACTION_performClick, data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().performClick(caller, nodeTexts);
          }
          reply.readException();
          // The remote sends the boolean as an int, so any non-zero value means true.
          int _result = reply.readInt();
          return _result != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getAudioUsate(IBinder caller) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          boolean status = mRemote.transact(Stub.TRANSACTION_getAudioUsage, data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getAudioUsate(caller);
          }
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean performAction(IBinder caller, int action, String id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          data.writeInt(action);
          data.writeString(id);
          // Same round trip as performClick, with action and then id written after the caller.
          boolean status = this.mRemote.transact(
                  Stub.TRANSACTION_performAction, data, reply, 0);
          if (!status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().performAction(caller, action, id);
          }
          reply.readException();
          int _result = reply.readInt();
          return _result != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setImeConnection(IBinder caller, IEvnotecImeConnection connection)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(caller);
          // Only the connection's binder crosses processes; a null connection is sent as a null
          // binder.
          data.writeStrongBinder((connection != null) ? connection.asBinder() : null);
          boolean _status = this.mRemote.transact(Stub.TRANSACTION_setImeConnection,
              data, reply, 0);
          // The fallback receives the original connection object, not its binder.
          if (!_status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setImeConnection(caller, connection);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Fallback consulted by each Proxy method when transact reports an unhandled code; while it
       * is null, the fallback is skipped.
       */
      public static IEvnotecImeService sDefaultImpl;
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must match the implementing service
     * exactly; speak, for example, uses offset 4.
     */
    protected static final int TRANSACTION_requestTouchExplorationState =
            (IBinder.FIRST_CALL_TRANSACTION + 0);
    protected static final int TRANSACTION_onInputModeChanged =
        (IBinder.FIRST_CALL_TRANSACTION + 1);
    protected static final int TRANSACTION_setTouchExplorePassThrough =
        (IBinder.FIRST_CALL_TRANSACTION + 2);
    // Transaction code FIRST_CALL_TRANSACTION + 3 is not used by this interface.
    protected static final int TRANSACTION_speak = (IBinder.FIRST_CALL_TRANSACTION + 4);
    protected static final int TRANSACTION_interrupt = (IBinder.FIRST_CALL_TRANSACTION + 5);
    protected static final int TRANSACTION_performClick = (IBinder.FIRST_CALL_TRANSACTION + 6);
    protected static final int TRANSACTION_getAudioUsage = (IBinder.FIRST_CALL_TRANSACTION + 7);
    protected static final int TRANSACTION_performAction = (IBinder.FIRST_CALL_TRANSACTION + 8);
    protected static final int TRANSACTION_setImeConnection = (IBinder.FIRST_CALL_TRANSACTION + 9);

    /**
     * Used by each Proxy method for its fallback check.
     */
    public static IEvnotecImeService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }

  void requestTouchExplorationState(
          IBinder caller, boolean enableTouchExploration) throws RemoteException;

  void onInputModeChanged(IBinder caller, boolean is_full_screen_mode) throws RemoteException;

  void setTouchExplorePassThrough(
          IBinder caller, int left, int top, int right, int bottom) throws RemoteException;

  /**
   * Proxy forwards queueMode and flags unchanged as raw ints.
   */
  void speak(
          IBinder caller, String text, int queueMode, int flags) throws RemoteException;

  void interrupt(IBinder caller) throws RemoteException;

  boolean performClick(IBinder caller, List<String> nodeTexts) throws RemoteException;

  /**
   * The Proxy sends this as TRANSACTION_getAudioUsage.
   */
  int getAudioUsate(IBinder caller) throws RemoteException;

  boolean performAction(IBinder caller, int action, String node_id) throws RemoteException;

  void setImeConnection(
          IBinder caller, IEvnotecImeConnection connection) throws RemoteException;
}
