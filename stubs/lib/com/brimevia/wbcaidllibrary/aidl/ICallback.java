// Stand-in for com.brimevia.wbcaidllibrary.aidl.ICallback, the maker's remote-services AIDL library
// (not published): the Java the aidl tool would produce, hand-written and reduced to in-process
// use: the callback is called directly and no Parcel transactions are made.
package com.brimevia.wbcaidllibrary.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICallback extends IInterface {

    /** The persistent apps, or null when none may be given. */
    void onResult2(List<AppData2> apps) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "com.brimevia.wbcaidllibrary.aidl.ICallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
