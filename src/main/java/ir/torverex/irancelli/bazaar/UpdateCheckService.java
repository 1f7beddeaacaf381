package ir.torverex.irancelli.bazaar;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Cafe Bazaar app store's update-check service interface (its AIDL
 * com.farsitel.bazaar.IUpdateCheckService), with the client side of its binder calls.
 */
public interface UpdateCheckService {

    /** The store's latest version code of the package. */
    long getVersionCode(String packageName) throws RemoteException;

    class Stub {
        private static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";

        private Stub() {
        }

        public static UpdateCheckService asInterface(IBinder binder) {
            return packageName -> {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the service's descriptor, or the service rejects the
                    // call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // getVersionCode is the interface's first method, so it has the first call
                    // code; flag 0 waits for the reply.
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception the service wrote back, before the long is read.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    // Both parcels go back to the pool, even when transact or a read throws.
                    reply.recycle();
                    data.recycle();
                }
            };
        }
    }
}
