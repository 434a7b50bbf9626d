/*
 * Registers the device with the push platform named in the input data, either Pushy or Firebase
 * Messaging, and reports the new token to the backend through Repository. enqueueRequest schedules
 * this worker as unique work under TAG, with a network constraint and an initial delay. doWork
 * skips re-registration when the stored id still matches the platform's current token. Each
 * registration or backend failure goes through processErrorResponse, which marks the push
 * connection as failed, requests an open socket, and re-enqueues this work with a growing delay.
 * The delay and failure count are static, so they carry over between worker instances in one
 * process until onSuccess resets them.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.model.ConnectionInfo;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brimevia.services.newapiretrofit.models.Error;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.models.PushyData;
import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.model.PushyDeviceCredentials;
import me.pushy.sdk.util.exceptions.PushyException;

public class RegisterPushServicesWork extends Worker implements IRepositoryResponse {

    /**
     * Also the unique-work name. Each enqueue uses REPLACE, so it cancels any pending or
     * unfinished request of this worker and puts the new one in its place.
     */
    public static final String TAG = "RegisterPushServicesWork";
    private static final String EXTRA_PLATFORM_NAME = "extra_platform_name";
    private static final String EXTRA_REGISTERED_NOTIFICATION_ID = "extra_registered_notification_id";
    /**
     * Every failure report sent by this worker carries this code.
     */
    private static final int TOKEN_REGISTER_SERVICE_FAILED = 2;
    /**
     * Retry delay in seconds, shared by every instance in the process. It starts at 30, and
     * onSuccess sets it back to 30.
     */
    private static int initialDelayinSecs = 30;
    /**
     * Number of failures since the last onSuccess. The first failure keeps the delay as it is;
     * each later one doubles it.
     */
    private static int count = 0;

    /**
     * Set from input data at the start of doWork. The Firebase callbacks and processErrorResponse
     * read it later.
     */
    private String platform;
    private String registeredNotificationId;

    public RegisterPushServicesWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The delay parameter shadows the static field, so the caller's value is the one used. The
     * platform and id go into input data, so a retry repeats the same validity check.
     */
    public static void enqueueRequest(String platform, String registeredNotificationId, int initialDelayinSecs) {
        Data inputData = new Data.Builder()
                .putString(EXTRA_PLATFORM_NAME, platform)
                .putString(EXTRA_REGISTERED_NOTIFICATION_ID, registeredNotificationId)
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegisterPushServicesWork.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(initialDelayinSecs, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(TAG,
                ExistingWorkPolicy.REPLACE, request);
    }

	@NonNull
    @Override
    public Result doWork() {
        platform = getInputData().getString(EXTRA_PLATFORM_NAME);
        registeredNotificationId = getInputData().getString(EXTRA_REGISTERED_NOTIFICATION_ID);
        Log.i(TAG, "Platform: " + platform);

        // Matching is case-insensitive. Any other platform value registers nothing, but the worker
        // still waits and reports success.
        if (platform.equalsIgnoreCase("pushy")) {
            registerPushy();
        } else if (platform.equalsIgnoreCase("Firebase")) {
            setupFirebase();
        }

        // The worker reports success whatever the outcome. Failures are retried by the re-enqueue
        // in processErrorResponse, not by Result.retry.
        try {
            // work will be alive this much time
            Thread.sleep(60 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Result.success();
    }

    /**
     * The platform parameter shadows the field, but registeredNotificationId is read from the
     * field. The failure is reported before the retry is scheduled.
     */
    private void processErrorResponse(String errMessage, String platform, int errorCode) {
        Log.e(TAG, errMessage);
        ErrorFailure errorFailure = new ErrorFailure();
        errorFailure.setErrorCode(errorCode);
        errorFailure.setErrorData(errMessage);
        // Stores -1 against the push connection type before the failure is sent.
        Repository.getInstance().saveConnection(ConnectionInfo.TYPE_PUSH, -1);
        Repository.getInstance().sendPushFailure(errorFailure);

        // Each failure also stores PREF_KEEP_OPEN as true and sends an open-socket command.
        // Nothing in this class undoes either one, not even onSuccess.
        Log.i(TAG, "Sending open socket command...");
        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", true);
        Utils.sendOpenSocketCommand(DeviceControl.getInstance(), true);

        // recursively enqueue this work and apply delay to it
        if (count > 0) {
            // Worked example for consecutive failures: count 0 keeps 30 s; count 1 gives 60 s;
            // count 2 gives 120 s; count 3 gives 240 s. Each retry waits twice as long as the one
            // before.
            initialDelayinSecs = initialDelayinSecs * 2;
        }
        count++;
        Log.i(TAG, "Enqueuing request after " + initialDelayinSecs);
        enqueueRequest(platform, registeredNotificationId, initialDelayinSecs);
    }

    /**
     * Returns true only when a previous id is present and equals the token the platform reports
     * now. An empty or null previous id always means a new registration.
     */
    private boolean isPreviousNotificationIdValid() {
        if (!TextUtils.isEmpty(registeredNotificationId)) {
            if (platform.equalsIgnoreCase("pushy")) {
                PushyDeviceCredentials deviceCredentials = Pushy.getDeviceCredentials(DeviceControl.getInstance());
                String currentRegisteredNotificationId = deviceCredentials.token;
                Log.i(TAG, "Previous registered notification id: " + registeredNotificationId + " pushy device token: " + deviceCredentials.token);
                return currentRegisteredNotificationId.equals(registeredNotificationId);
            } else if (platform.equalsIgnoreCase("Firebase")) {
                Task<String> token = FirebaseMessaging.getInstance().getToken();
                // The task is checked without waiting for it. A token that is not yet available
                // counts as invalid, and a fresh token is then fetched.
                if (token.isSuccessful()) {
                    String currentRegisteredNotificationId = token.getResult();
                    Log.i(TAG, "Previous registered notification id: " + registeredNotificationId + " firebase device token: " + currentRegisteredNotificationId);
                    return currentRegisteredNotificationId.equals(registeredNotificationId);
                }
            }
        }
        return false;
    }

    /**
     * Registration is blocking. Any existing registration is dropped first, then a new token is
     * obtained, the listener started, and the token sent 30 seconds later.
     */
    private void registerPushy() {
        if (!isPreviousNotificationIdValid()) {
            if (Pushy.isRegistered(getApplicationContext())) {
                Log.i(TAG, "Unregistering device for potential invalid tokens...");
                Pushy.unregister(getApplicationContext());
            }

            try {
                // Assign a unique token to this device
                String deviceToken = Pushy.register(getApplicationContext());

                // Log it for debugging purposes
                com.android.devicecontrol.utils.Log.i(TAG, "Pushy token: " + deviceToken);

                // Start listening to socket
                Pushy.listen(getApplicationContext());

                PushyData pushyData = new PushyData();
                pushyData.setNotificationId(deviceToken);
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Send the token to the backend
                Repository.getInstance().putPushySync(pushyData);
            } catch (PushyException exc) {
                // Only a PushyException from register or listen triggers a report and retry.
                processErrorResponse("Error in registering pushy: " + exc.getMessage(), platform, TOKEN_REGISTER_SERVICE_FAILED);
            }
        }
    }

    /**
     * The token arrives asynchronously. The complete listener handles success and cancellation,
     * and the failure listener handles exceptions, so each outcome is reported once.
     */
    private void setupFirebase() {
        if (!isPreviousNotificationIdValid()) {
            FirebaseApp.initializeApp(DeviceControl.getInstance());
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A task that failed with an exception is reported by the failure
                            // listener below; only one that ended without one (cancelled), which
                            // that listener never sees, is reported here.
                            if (!task.isSuccessful()) {
                                if (task.getException() == null) {
                                    processErrorResponse("Fetching FCM registration token failed" + task.getException(), platform, TOKEN_REGISTER_SERVICE_FAILED);
                                }
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.i(TAG, "Firebase token: " + token);

                            PushyData firebaseTokenBody = new PushyData();
                            firebaseTokenBody.setNotificationId(token);
                            // This worker is passed as the callback. A backend success resets the
                            // retry delay, and a backend error schedules a retry.
                            Repository.getInstance().putPushyData(firebaseTokenBody, RegisterPushServicesWork.this);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            processErrorResponse("Failed in firebase register: " + e.getMessage(), platform, TOKEN_REGISTER_SERVICE_FAILED);
                        }
                    });
        }
    }

    @Override
    public void onSuccess(Object data) {
        // Restores the starting values, so the next chain of failures begins again at 30 seconds.
        initialDelayinSecs = 30;
        count = 0;

    }

    @Override
    public void onError(Error error) {
        // A null error still triggers a retry; only the logged message differs.
        if (error != null) {
            processErrorResponse("Error in getting token from service: " + error.toString(), platform, TOKEN_REGISTER_SERVICE_FAILED);
        } else {
            processErrorResponse("Error in push API", platform, TOKEN_REGISTER_SERVICE_FAILED);
        }
    }


}
