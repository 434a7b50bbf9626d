// Stand-in for com.brimevia.wbcotalibrary.aidl.IResponseConfigsCallback, the maker's OTA AIDL
// library (not published): the Java the aidl tool would produce, hand-written and reduced to in-
// process use, so Stub.asInterface returns the local implementation and no Parcel transactions are
// made.
package com.brimevia.wbcotalibrary.aidl;


import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IResponseConfigsCallback extends IInterface {

    void onResultMaintenance(boolean otaEnabled, int otaInterval, boolean maintenanceEnabled, boolean maintenanceForce,
                             boolean allowLocal, String startTime, String endTime) throws RemoteException;

    abstract class Stub extends Binder implements IResponseConfigsCallback {
        private static final String DESCRIPTOR = "com.brimevia.wbcotalibrary.aidl.IResponseConfigsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; remote binders are not supported by this stand-in. */
        public static IResponseConfigsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IResponseConfigsCallback) {
                return (IResponseConfigsCallback) local;
            }
            throw new UnsupportedOperationException("Only in-process binders are supported for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
