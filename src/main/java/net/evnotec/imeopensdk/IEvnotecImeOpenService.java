/*
 * Defines a Binder interface through which a caller drives a text-input service: committing and
 * deleting text, reading clip data, checking whether the input view is shown, stepping through
 * candidates, and registering an IScreenReaderController callback. Every method takes the caller's
 * own binder as its first argument. Its Stub is the receiving side: onTransact reads the arguments
 * in the order the sender wrote them, calls the abstract method, then writes a no-exception header
 * followed by any result.
 */
package net.evnotec.imeopensdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEvnotecImeOpenService extends IInterface {
    boolean commitText(IBinder callingInstance, String text) throws RemoteException;

    boolean delete(IBinder callingInstance) throws RemoteException;

    boolean deleteAll(IBinder callingInstance) throws RemoteException;

    String getClipData(IBinder callingInstance) throws RemoteException;

    boolean isInputViewShown(IBinder callingInstance) throws RemoteException;

    boolean selectPreviousOrNextCandidatas(IBinder callingInstance, boolean next) throws RemoteException;

    void setScreenReaderController(IBinder callingInstance, IScreenReaderController controller) throws RemoteException;

    /**
     * Subclass on the service side and implement the seven methods. The constructor registers this
     * object under the interface descriptor, so an in-process caller gets it back directly from
     * queryLocalInterface.
     */
    public static abstract class Stub extends Binder implements IEvnotecImeOpenService {
        public Stub() {
            attachInterface(this, "net.evnotec.imeopensdk.IEvnotecImeOpenService");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case enforces the descriptor first, so a parcel without the matching interface
         * token throws before any argument is read. Codes 1 to 7 must match the sender's
         * numbering; unknown codes go to Binder's default handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is the interface transaction: reply with the descriptor
            if (code != 1598968902) {
                boolean result = false;
                switch (code) {
                    case 1:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        // Booleans travel as ints: any non-zero value means true, and results are
                        // written back as 1 or 0.
                        boolean selectPreviousOrNextCandidatas = selectPreviousOrNextCandidatas(data.readStrongBinder(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(selectPreviousOrNextCandidatas ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        // asInterface wraps the second binder as a Proxy for a remote object,
                        // returns the object itself when it lives in this process, or gives null
                        // for a null binder.
                        setScreenReaderController(data.readStrongBinder(), IScreenReaderController.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        boolean commitText = commitText(data.readStrongBinder(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(commitText ? 1 : 0);
                        return true;
                    case 4:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        boolean delete = delete(data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeInt(delete ? 1 : 0);
                        return true;
                    case 5:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        boolean deleteAll = deleteAll(data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeInt(deleteAll ? 1 : 0);
                        return true;
                    case 6:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        String clipData = getClipData(data.readStrongBinder());
                        reply.writeNoException();
                        // A null string is written as null, so the caller reads back null.
                        reply.writeString(clipData);
                        return true;
                    case 7:
                        data.enforceInterface("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                        boolean isInputViewShown = isInputViewShown(data.readStrongBinder());
                        reply.writeNoException();
                        if (isInputViewShown) {
                            result = true;
                        }
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("net.evnotec.imeopensdk.IEvnotecImeOpenService");
                return true;
            }
        }
    }
}
