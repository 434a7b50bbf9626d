// Stand-in for com.brimevia.wbcotalibrary.aidl.IBundleCallbackTest, the maker's OTA AIDL library
// (not published): the Java the aidl tool would produce, hand-written and reduced to in-process
// use: the callback is called directly and no Parcel transactions are made.
package com.brimevia.wbcotalibrary.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBundleCallbackTest extends IInterface {

    /** The ROM found, as JSON under "JSON_RESPONSE"; null when there is none. */
    void onOTAResult(Bundle result) throws RemoteException;

    void onOTAError(String message, int code) throws RemoteException;

    abstract class Stub extends Binder implements IBundleCallbackTest {
        private static final String DESCRIPTOR = "com.brimevia.wbcotalibrary.aidl.IBundleCallbackTest";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
