/*
 * Defines the callback interface a screen reader offers the input service: speaking text,
 * interrupting, clicking nodes by their text, toggling touch exploration, setting a pass-through
 * rectangle and reacting to input-mode changes. Stub here provides the calling side. asInterface
 * turns a binder into a Proxy, and each Proxy method writes the descriptor, the caller binder and
 * its arguments into a Parcel, sends one of transaction codes 1 to 6, and reads the reply. When
 * transact returns false and Proxy.sDefaultImpl is set, the call goes to that object instead.
 */
package net.evnotec.imeopensdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IScreenReaderController extends IInterface {
    void interrupt(IBinder callingInstance) throws RemoteException;

    void onInputModeChanged(IBinder callingInstance, boolean fullScreenMode) throws RemoteException;

    boolean performClick(IBinder callingInstance, List<String> nodeTexts) throws RemoteException;

    void requestTouchExplorationState(IBinder callingInstance, boolean enable) throws RemoteException;

    void setTouchExplorePassThrough(IBinder callingInstance, int left, int top, int right, int bottom) throws RemoteException;

    void speak(IBinder callingInstance, String text, int queueMode, int flags) throws RemoteException;

    public static abstract class Stub extends Binder implements IScreenReaderController {
        public static class Proxy implements IScreenReaderController {
            /**
             * Fallback that each Proxy method uses when transact returns false; while it is null,
             * the reply is read as usual even in that case.
             */
            public static IScreenReaderController sDefaultImpl;
            /**
             * Binder that each transaction goes to; asBinder also returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public void requestTouchExplorationState(IBinder callingInstance, boolean enable) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they go back
                // even when readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    data.writeInt(enable ? 1 : 0);
                    // Flags 0 makes this a two-way call that blocks until the reply arrives; code
                    // 1 must match the receiver's numbering.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().requestTouchExplorationState(callingInstance, enable);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public void onInputModeChanged(IBinder callingInstance, boolean fullScreenMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    data.writeInt(fullScreenMode ? 1 : 0);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onInputModeChanged(callingInstance, fullScreenMode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public void setTouchExplorePassThrough(IBinder callingInstance, int left, int top, int right, int bottom) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    // The edges are written as left, top, right, bottom, and the receiver must
                    // read them in that order.
                    data.writeInt(left);
                    data.writeInt(top);
                    data.writeInt(right);
                    data.writeInt(bottom);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTouchExplorePassThrough(callingInstance, left, top, right, bottom);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public void speak(IBinder callingInstance, String text, int queueMode, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    // The text is written before the two ints, and the receiver reads them in that
                    // order.
                    data.writeString(text);
                    data.writeInt(queueMode);
                    data.writeInt(flags);
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().speak(callingInstance, text, queueMode, flags);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public void interrupt(IBinder callingInstance) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    // Only the caller binder is sent with this call.
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().interrupt(callingInstance);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // net.evnotec.imeopensdk.IScreenReaderController
            public boolean performClick(IBinder callingInstance, List<String> nodeTexts) throws RemoteException {
                // Starts true and becomes false only when the reply int is 0, so a reply of 2 also
                // counts as a click performed.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("net.evnotec.imeopensdk.IScreenReaderController");
                    data.writeStrongBinder(callingInstance);
                    data.writeStringList(nodeTexts);
                    IBinder remote = this.mRemote;
                    if (remote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    // When transact returns false and a default exists, that object's result is
                    // returned and the reply is not read.
                    return Stub.getDefaultImpl().performClick(callingInstance, nodeTexts);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. A binder whose local interface in this process implements
         * IScreenReaderController is returned as it is, with no Parcel marshalling. Any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static IScreenReaderController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("net.evnotec.imeopensdk.IScreenReaderController");
            if (localInterface == null || !(localInterface instanceof IScreenReaderController)) {
                return new Proxy(binder);
            }
            return (IScreenReaderController) localInterface;
        }

        /**
         * Reads the static fallback held on Proxy, which every proxy in the process shares.
         */
        public static IScreenReaderController getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
