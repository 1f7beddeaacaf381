package ir.torverex.irancelli.bazaar;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in of the Cafe Bazaar app store's update-check service interface (its AIDL service); this
 * build has no store client, so the service answers that the store has no version of a package.
 */
public interface UpdateCheckService {

    /** The store's latest version code of the package, or -1 when it has none. */
    long getVersionCode(String packageName) throws RemoteException;

    class Stub {
        private Stub() {
        }

        public static UpdateCheckService asInterface(IBinder binder) {
            return packageName -> -1L;
        }
    }
}
