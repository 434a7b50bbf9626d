// Stand-in for com.brimevia.wbcotalibrary.aidl.IWBCOTABundleService, the maker's OTA AIDL library
// (not published): the Java the aidl tool would produce, hand-written and reduced to in-process
// use, so Stub.asInterface returns the local implementation and no Parcel transactions are made.
package com.brimevia.wbcotalibrary.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWBCOTABundleService extends IInterface {

    void checkOTAUpdate(IBundleCallbackTest callback) throws RemoteException;

    void getOTAByCascadeId(String cascadeId, IBundleCallbackTest callback) throws RemoteException;

    void getConfigurations(IResponseConfigsCallback callback) throws RemoteException;

    void submitErrorinfo(int errorCode, String message) throws RemoteException;

    void registerRom(String romNumber, String packagePath) throws RemoteException;

    void checkReboot() throws RemoteException;

    abstract class Stub extends Binder implements IWBCOTABundleService {
        private static final String DESCRIPTOR = "com.brimevia.wbcotalibrary.aidl.IWBCOTABundleService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; remote binders are not supported by this stand-in. */
        public static IWBCOTABundleService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWBCOTABundleService) {
                return (IWBCOTABundleService) local;
            }
            // Code from the aidl tool wraps such a binder in a Proxy rather than throwing.
            throw new UnsupportedOperationException("Only in-process binders are supported for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
