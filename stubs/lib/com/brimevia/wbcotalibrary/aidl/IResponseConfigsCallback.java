// Stand-in for com.brimevia.wbcotalibrary.aidl.IResponseConfigsCallback, the maker's OTA AIDL
// library (not published): the Java the aidl tool would produce, hand-written and reduced to the
// interface that the app calls.
package com.brimevia.wbcotalibrary.aidl;


import android.os.IInterface;
import android.os.RemoteException;

public interface IResponseConfigsCallback extends IInterface {

    void onResultMaintenance(boolean otaEnabled, int otaInterval, boolean maintenanceEnabled, boolean maintenanceForce,
                             boolean allowLocal, String startTime, String endTime) throws RemoteException;
}
