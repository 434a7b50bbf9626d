// Stand-in for com.brimevia.wbcaidllibrary.aidl.IWBCRemoteServices, the maker's remote-services
// AIDL library (not published): the Java the aidl tool would produce, hand-written and reduced to
// in-process use, so Stub.asInterface returns the local implementation and no Parcel transactions
// are made.
package com.brimevia.wbcaidllibrary.aidl;


import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWBCRemoteServices extends IInterface {

    void getPersistentPackage2(ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWBCRemoteServices {
        private static final String DESCRIPTOR = "com.brimevia.wbcaidllibrary.aidl.IWBCRemoteServices";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; remote binders are not supported by this stand-in. */
        public static IWBCRemoteServices asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWBCRemoteServices) {
                return (IWBCRemoteServices) local;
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
