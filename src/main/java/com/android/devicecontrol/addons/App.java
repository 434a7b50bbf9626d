/*
 * Downloads and installs or uninstalls app packages, either as a batch of AppData items through
 * installOrUpdate or as a single remote command carrying a request action id. installOrUpdate
 * wraps each item in a CompletableSource whose subscribe clears data or uninstalls, then runs the
 * blocking install on the RxJava single scheduler. install either uses a local path or downloads
 * over HTTP, blocking its thread with wait/notify until the download listener reports, then passes
 * the file to PackageManagerHelper. Outcomes come back through processInstallationResult, which
 * records each package in a shared map and reports the batch once all are counted; remote commands
 * go to showResult instead. Fields such as appData, appAdditionalInfo and receivedRemoteActionId
 * hold the current item's context, so the code relies on one item being handled at a time.
 */
package com.android.devicecontrol.addons;

import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.database.AppEntity;
import com.android.devicecontrol.model.DeviceStatusRequestId;
import com.android.devicecontrol.model.RemoteResponse;
import com.android.devicecontrol.receivers.AppUpdatesReceiver;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.PackageManagerHelper;
import com.android.devicecontrol.utils.Utils;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.brimevia.services.SocketIoServices;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Addon that owns the install and uninstall flow and its per-batch bookkeeping.
 */
public class App extends Addon {

	/**
	 * Codes passed to sendInfoFailure: 0 for problems before or during download, 1 for problems
	 * once a file is handed to the installer.
	 */
	public static final int ERROR_DOWNLOADING = 0;
	public static final int ERROR_INSTALLING = 1;

	/**
	 * Download state shared between the installing thread and the download listener; only -1 keeps
	 * the wait loop blocked, and -2 means no download has started yet.
	 */
	private static final int DOWNLOAD_STATUS_DOWNLOADING = -1;
	private static final int DOWNLOAD_STATUS_DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_STATUS_DOWNLOAD_FAILED = 1;
	private static final int DOWNLOAD_STATUS_NONE = -2;

	private static final String TAG = "AppAddon";
	private ThinDownloadManager mThinDownloadManager;
	private PackageManagerHelper mPackageManagerHelper;
	private int mDownloadStatus = DOWNLOAD_STATUS_NONE;
	/**
	 * Request id of the current remote command; null marks batch use, and this choice decides
	 * whether results go to the batch tally or to showResult.
	 */
	private String receivedRemoteActionId;
	private File filePath;
	private String filename;
	File downloadedFile;
	private String packageName;
	private PackageManagerHelper pmHelper;
	private AppUpdatesReceiver mCheckAppUpdatesReceiver;
	private AppData appData;
	private Handler mHandler;
	private Handler mainHandler;
	/**
	 * Package name mapped to its final status code; its size compared with appsToInstallCount
	 * decides when a batch is finished.
	 */
	private Map<String, Integer> mapProcessedApps;
	private DeviceControlServiceCallback mDeviceControlServiceCallback;
	protected final CompositeDisposable mDisposables = new CompositeDisposable();
	private int appsToInstallCount = 0;
	/**
	 * Prefix naming the current AppData that is put in front of every error message; empty when
	 * appData is null.
	 */
	private String appAdditionalInfo;
	private List<AppEntity> appEntities;
	/**
	 * Incremented once for each result showResult handles for a remote command, and reset by
	 * installOrUpdate.
	 */
	int count;
	/**
	 * Checked before batch and remote-result toasts are shown; false unless set elsewhere.
	 */
	boolean showToasts;

	/**
	 * Besides storing the callback and handler, installs a process-wide RxJava error handler, so
	 * the most recently constructed App receives all undeliverable errors.
	 */
	public App(DeviceControlServiceCallback deviceControlServiceCallback, Handler handler) {
		super(deviceControlServiceCallback);
		this.mDeviceControlServiceCallback = deviceControlServiceCallback;
		this.mHandler = handler;

		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) throws Exception {
				// An UndeliverableException is an error raised after its stream can no longer
				// deliver it. It is reported as an installation failure for the package name last
				// given to uninstall. The downloaded file, if set, is deleted, and both a remote
				// error response and a failure report are sent.
				if (e instanceof UndeliverableException) {
					String errorMessage = e.getCause().getMessage();
					errorMessage = appAdditionalInfo + errorMessage;
					Log.e(TAG, "Reported error: " + errorMessage);
					addToProcessedApps(packageName, PackageInstaller.STATUS_FAILURE);
					if (downloadedFile != null) {
						FileUtils.deleteQuietly(downloadedFile);
					}
					sendResponse(errorMessage, RemoteResponse.ERROR, receivedRemoteActionId);
					sendInfoFailure(ERROR_INSTALLING, errorMessage);
				}
			}

		});
	}

	@Override
	public Addon init() {
		// Registers the update receiver with this addon and the handler; destroy unregisters it
		// without a null check, so init has to run first.
		mCheckAppUpdatesReceiver = (AppUpdatesReceiver) new AppUpdatesReceiver(mDeviceControlServiceCallback, this, mHandler).register();
		return this;
	}

	@Override
	public void destroy() {
		// Order of teardown: pending handler work is dropped, Rx subscriptions are disposed, the
		// receiver is unregistered, downloads are cancelled, main-thread toasts are dropped, and
		// finally the global error handler is reset to RxJava's default.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mDisposables.clear();

		mCheckAppUpdatesReceiver.unregister();
		mCheckAppUpdatesReceiver = null;

		if (mThinDownloadManager != null) {
			mThinDownloadManager.cancelAll();
			mThinDownloadManager.release();
			mThinDownloadManager = null;
		}

		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}

		RxJavaPlugins.setErrorHandler(null);
	}

	private void getShowToastsConfig() {
		// Reads the remote config from the offline bootstrap, checking the bootstrap and its
		// configs for null first.
		BootstrapData bootstrapData = Repository.getInstance().loadOfflineBootstrap();
		if (bootstrapData != null) {
			if (bootstrapData.getConfigs() != null) {
				bootstrapData.getConfigs().getRemote();
			}
		}
	}

	/**
	 * Builds the database record for an AppData. Id, package name and version code end up copied
	 * whichever branch runs; the installation date is added later by updateEntities, and only for
	 * packages that installed successfully.
	 */
	private AppEntity buildAppEntity(AppData data) {
		AppEntity appEntity = new AppEntity();
		if (data.getId() != null) {
			appEntity.setId(data.getId());
		} else {
			appEntity.setVersionCode(data.getVersionCode());
		}

		appEntity.setId(data.getId());
		appEntity.setPackageName(data.getPackageName());
		appEntity.setVersionCode(data.getVersionCode());

		return appEntity;
	}

	/**
	 * Starts a batch: it resets count, empties the cache directory, records how many apps are
	 * expected and one AppEntity per item, then schedules one source per item and returns at once.
	 */
	public void installOrUpdate(List<AppData> list) {
		count = 0;
		getShowToastsConfig();
		Utils.deleteDownloadedFiles(DeviceControl.getInstance().getExternalCacheDir());

		// Define a traditional array of CompletableSources.
		CompletableSource[] completableSources = new CompletableSource[list.size()];
		appEntities = new ArrayList<>();
		appsToInstallCount = list.size();
		Log.i(TAG, "Nr of Apps to install: " + appsToInstallCount);

		for (int i = 0; i < list.size(); i++) {
			AppData data = list.get(i);
			appEntities.add(buildAppEntity(data));

			// Each source sets appData and appAdditionalInfo first, so error messages name this
			// item. Clear-data runs only when uninstallPrevious is false; if both flags are set,
			// only the uninstall runs. install gets a null action id, so its results are counted
			// as part of the batch.
			completableSources[i] = new CompletableSource() {
				@Override
				public void subscribe(CompletableObserver observer) {
					appData = data;
					appAdditionalInfo = getAppAdditionalInfo();

					Log.i(TAG, " clear data: " + data.isClearData() + " " + data.getPackageName());
					if (data.isClearData() && !data.isUninstallPrevious()) {
						clearData(data.getPackageName());
					} else {
						if (data.isUninstallPrevious()) {
							uninstall(data.getPackageName(), null);
						}
					}
					install(data.getApkPath(), data.getPackageName(), data.getFileSize(), null);
				}
			};
		}

		// The merge subscribes the sources in order on the single thread. Because each subscribe
		// blocks inside install while a download runs, items are handled one after another; the
		// delay-error variant keeps one source's error from cancelling the others.
		mDisposables.add(Completable.mergeArrayDelayError(completableSources)
				.observeOn(Schedulers.single())
				.subscribeOn(Schedulers.single())
				.subscribe()
		);
	}

	/**
	 * Sends a failure to the repository with one of the ERROR_ codes and the message text.
	 */
	public void sendInfoFailure(int errorCode, String errorData) {
		ErrorFailure error = new ErrorFailure();
		error.setErrorData(errorData);
		error.setErrorCode(errorCode);

		Repository.getInstance().sendInstallFailure(error);
	}

	/**
	 * Puts the message, code and request id into a RemoteResponse and sends it through the service
	 * callback.
	 */
	private void sendResponse(String info, int httpCode, String requestAction) {
		RemoteResponse response = new RemoteResponse(httpCode, requestAction);
		response.setErrorMessage(info);

		mDeviceControlServiceCallback.sendResponse(response);
	}

	/**
	 * Single-item entry point. It sets appData so the local install uses its clearData flag, but
	 * unlike the batch path it leaves appAdditionalInfo as it was.
	 */
	public void install(AppData data) {
		appData = data;
		install(data.getApkPath(), data.getPackageName(), data.getFileSize(), null);
	}

	/**
	 * For id 7, package a.b, version code 12 and name 1.2, this returns "7 a.b 12 1.2 \nError: ",
	 * which error texts then extend.
	 */
	private String getAppAdditionalInfo() {
		StringBuilder stringBuilder = new StringBuilder("");
		if (appData != null) {
			stringBuilder.append(appData.getId())
					.append(" ")
					.append(appData.getPackageName())
					.append(" ")
					.append(appData.getVersionCode())
					.append(" ")
					.append(appData.getVersionName())
					.append(" \n")
					.append("Error: ");
		} else {
			Log.i(TAG, "App data is null");
			return "";
		}
		return stringBuilder.toString();
	}

	/**
	 * Picks the source by the form of the URL: a leading slash means a local file, http or https
	 * means a download, and anything else is rejected. The action id is stored first, because
	 * later result handling depends on it.
	 */
	public void install(String apkDownloadUrl, String packageName, int fileSize, String requestActionId) {
		receivedRemoteActionId = requestActionId;
		// An empty URL records status 500 for the package, so a batch can still reach its expected
		// count.
		if (TextUtils.isEmpty(apkDownloadUrl)) {
			String s = appAdditionalInfo + "Download url empty, aborting installation.";
			Log.i(TAG, "[install] Download URL empty, aborting...");
			addToProcessedApps(packageName, 500);
			sendResponse(s, RemoteResponse.ERROR_INTERNAL, requestActionId);
			sendInfoFailure(ERROR_DOWNLOADING, s);
			return;
		}

		if (apkDownloadUrl.startsWith("/")) {
			installFromLocalFile(new File(apkDownloadUrl), packageName);
		} else if (apkDownloadUrl.startsWith("http://") || apkDownloadUrl.startsWith("https://")) {
			try {
				// A fileSize of -1 skips the free-space check; a RemoteException from the check is
				// only printed, and the download goes ahead.
				if (fileSize != -1 && !Utils.checkSpaceForFile(DeviceControl.getInstance().getExternalCacheDir(), fileSize)) {
					addToProcessedApps(packageName, 500);
					String s = appAdditionalInfo + " Not enough space for download.";
					Log.i(TAG, "[install]: " + s);
					sendResponse(s, RemoteResponse.ERROR_INTERNAL, requestActionId);
					sendInfoFailure(ERROR_DOWNLOADING, s);
					return;
				}
			} catch(RemoteException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "[install] Downloading application from " + apkDownloadUrl);
			ThreadLocalRandom random = ThreadLocalRandom.current();
			// The name is a random number from 1 to 1023 plus ".apk" in the external cache
			// directory, for example 512.apk; installOrUpdate and showProcessedAppsResult empty
			// that directory.
			final File destinationFile = new File(DeviceControl.getInstance().getExternalCacheDir(), String.valueOf(random.nextInt(1, 1024)) + ".apk");
			Log.i(TAG, "Download destination: " + destinationFile.getAbsolutePath());
			// The uid header carries the device MAC address from the socket service, and the
			// default retry policy governs retries.
			DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(apkDownloadUrl))
					.addCustomHeader("uid", SocketIoServices.getInstance(DeviceControl.getInstance()).getMacAddress())
					.setRetryPolicy(new DefaultRetryPolicy())
					.setDestinationURI(Uri.parse(destinationFile.getAbsolutePath()))
					.setStatusListener(new DownloadStatusListenerV1() {

						@Override
						public void onDownloadComplete(DownloadRequest downloadRequest) {
							// The status is written before notify, so the woken thread reads a
							// final value and leaves its wait loop.
							mDownloadStatus = DOWNLOAD_STATUS_DOWNLOAD_COMPLETE;
							synchronized (App.this) {
								App.this.notify();
							}
							Log.i(TAG, "[install] Download completed");
						}

						@Override
						public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
							mDownloadStatus = DOWNLOAD_STATUS_DOWNLOAD_FAILED;
							synchronized (App.this) {
								App.this.notify();
							}
							Log.i(TAG, "[install] Download failed error code: " + errorCode + " " + errorMessage);
						}

						@Override
						public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
						}
					});
			// Set to downloading before the request is queued; set afterwards, it could overwrite
			// a fast callback's result and the wait below would never end.
			mDownloadStatus = DOWNLOAD_STATUS_DOWNLOADING;
			getThinDownloadManager().add(downloadRequest);
			synchronized (App.this) {
				// The loop guards against spurious wakeups. On interrupt, the flag is restored and
				// install returns without recording or reporting anything for this package.
				while (mDownloadStatus == DOWNLOAD_STATUS_DOWNLOADING) {
					try {
						wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
			if (mDownloadStatus == DOWNLOAD_STATUS_DOWNLOAD_COMPLETE) {
				Log.i(TAG, "[install] APK downloaded, installing...");
				installFromLocalFile(destinationFile, packageName);
			} else if (mDownloadStatus == DOWNLOAD_STATUS_DOWNLOAD_FAILED) {
				// A failed download records status 400 and sends an error response; this toast is
				// shown without checking showToasts.
				showToastInfo("It wasn't possible to install the application.");
				addToProcessedApps(packageName, 400);
				sendResponse(appAdditionalInfo + ": Download failed.", RemoteResponse.ERROR, requestActionId);
			}
		} else {
			Log.d(TAG, "[install] URL " + apkDownloadUrl + " is not valid");
			addToProcessedApps(packageName, 500);
			String error = appAdditionalInfo + "URL" + apkDownloadUrl + " is not valid";
			sendResponse(error, RemoteResponse.ERROR_INTERNAL, requestActionId);
			sendInfoFailure(ERROR_DOWNLOADING, error);
		}
	}

	/**
	 * Passes a readable APK to PackageManagerHelper and remembers it in filePath so showResult can
	 * delete it. The last argument tells the helper whether a remote command is running. On
	 * success nothing is recorded here; that is left to processInstallationResult.
	 */
	private void installFromLocalFile(File apkToInstall, String packageName) {
		if (apkToInstall.exists() && apkToInstall.canRead()) {
			Log.d(TAG, "[installFromLocalFile] Installing application from " + apkToInstall.getAbsolutePath());
			filePath = apkToInstall;
			PackageManagerHelper helper = getPackageManagerHelper();
			try {
				boolean clearData = appData != null ? appData.isClearData() : false;
				helper.installPackage(apkToInstall.getAbsolutePath(), packageName, clearData, receivedRemoteActionId != null);
			} catch (IOException e) {
				e.printStackTrace();
				FileUtils.deleteQuietly(apkToInstall);
				addToProcessedApps(packageName, PackageInstaller.STATUS_FAILURE);
				sendInfoFailure(ERROR_INSTALLING, appAdditionalInfo + e.getMessage());
			}
		} else {
			Log.i(TAG, "[installFromLocalFile] File " + apkToInstall.getAbsolutePath() + " does not exist or is not readable");
			addToProcessedApps(packageName, PackageInstaller.STATUS_FAILURE);
			sendInfoFailure(ERROR_INSTALLING, appAdditionalInfo + "File" + apkToInstall
					.getAbsolutePath() + " does not exist or is not readable");
		}
	}

	private void showToastInfo(final String info) {
		// The handler is created lazily on the main looper, so toasts can be shown from any
		// thread, including the single scheduler.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DeviceControl.getInstance(), info, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void uninstall(String packageName, String requestActionId) {
		receivedRemoteActionId = requestActionId;
		getShowToastsConfig();
		// An empty name is rejected only for remote commands; with a null action id it goes
		// straight to deletePackage.
		if (TextUtils.isEmpty(packageName) && requestActionId != null) {
			Log.d(TAG, "[uninstall] Invalid package name");
			sendResponse(appAdditionalInfo + " Invalid package name", RemoteResponse.ERROR, requestActionId);
			return;
		}

		PackageManagerHelper helper = getPackageManagerHelper();
		// Stored for the global RxJava error handler set up in the constructor.
		this.packageName = packageName;
		helper.deletePackage(packageName, requestActionId != null);
	}

	/**
	 * Synchronized lazy creation, so concurrent callers share one instance.
	 */
	private synchronized ThinDownloadManager getThinDownloadManager() {
		if (mThinDownloadManager == null) {
			mThinDownloadManager = new ThinDownloadManager();
		}
		return mThinDownloadManager;
	}

	private synchronized PackageManagerHelper getPackageManagerHelper() {
		if (mPackageManagerHelper == null) {
			mPackageManagerHelper = new PackageManagerHelper();
		}
		return mPackageManagerHelper;
	}

	private synchronized void addToProcessedApps(String packageName, int result) {
		// Empty or null names are ignored and never count toward the batch total; a repeated name
		// overwrites its earlier status and counts once.
		if (!TextUtils.isEmpty(packageName)) {
			if (mapProcessedApps == null) {
				mapProcessedApps = new HashMap<>();
			}
			Log.i(TAG, "Adding package: " + packageName);
			mapProcessedApps.put(packageName, result);
		}
	}

	public synchronized void processInstallationResult(String intentAction, int result, String packageName) {
		// Only install actions are handled. Example: with 3 apps expected, one failed download
		// already recorded as 400, and two installer results arriving, the map reaches size 3 and
		// the summary is shown. With an action id, the result goes to showResult instead.
		if (intentAction.equals("SESSION_API_PACKAGE_INSTALLED")) {
			addToProcessedApps(packageName, result);
			if (receivedRemoteActionId == null) {
				Log.i(TAG, "status= " + result + " nr of apps to install: " + appsToInstallCount + " processed: " + mapProcessedApps.size());
				if (appsToInstallCount == mapProcessedApps.size()) {
					Log.i(TAG, "appsToInstallCount= " + appsToInstallCount + " size processed: " + mapProcessedApps.size());
					showProcessedAppsResult();
				}
			} else {
				showResult(intentAction, result);
			}
		}
	}

	private void showProcessedAppsResult() {
		StringBuilder install = new StringBuilder();
		StringBuilder failed = new StringBuilder();
		// Any code without a named reason counts as a success and its entity is saved. A result
		// might read "Success: a, b,  Failed: c reason: conflict, ".
		for (Map.Entry<String, Integer> entry : mapProcessedApps.entrySet()) {
			String r = getFailureReason(entry.getValue());
			if (TextUtils.isEmpty(r)) {
				install.append(entry.getKey()).append(", ");
				updateEntities(entry.getKey());
			} else {
				failed.append(entry.getKey()).append(" reason: ").append(r).append(", ");
			}
		}
		if (appEntities != null) {
			// Cleared so the next batch starts with fresh entities.
			appEntities.clear();
			appEntities = null;
		}

		if (install.length() > 0)
			install.insert(0, "Success: ");

		if (failed.length() > 0)
			failed.insert(0, " Failed: ");

		String text = install.append(failed.toString()).toString();
		Log.i(TAG, text);

		if (showToasts) {
			showToastInfo(text);
		}

		if (mapProcessedApps != null) {
			// Cleared so the next batch counts from zero against its own appsToInstallCount.
			mapProcessedApps.clear();
		}

		Utils.deleteDownloadedFiles(DeviceControl.getInstance().getExternalCacheDir());
		// A failure report is sent only when at least one package failed, and it includes the
		// whole summary.
		if (failed.length() > 0) {
			sendInfoFailure(ERROR_INSTALLING, appAdditionalInfo + " " + text);
		}
	}

	/**
	 * Stamps an ISO-8601 installation date on each entity with this package name and inserts it
	 * through the repository.
	 */
	private void updateEntities(String packageName) {
		Log.i(TAG, "Insert entity in db: " + packageName);
		if (appEntities != null) {
			for (AppEntity entity : appEntities) {
				if (entity.getPackageName().equals(packageName)) {
					entity.setInstallationDate(DateTime.now().toString(ISODateTimeFormat.dateTime()));
					Repository.getInstance().insert(entity);
				}
			}
		}
	}

	public void showResult(String intentAction, int result) {
		String reason;
		String message = "";
		boolean success = false;
		switch (result) {
			// STATUS_SUCCESS falls through and sets reason to "failure" as well, but reason is
			// only used when the result was not a success.
			case PackageInstaller.STATUS_SUCCESS:
				success = true;
			case PackageInstaller.STATUS_FAILURE:
				reason = "failure";
				break;
			case PackageInstaller.STATUS_FAILURE_BLOCKED:
				reason = "blocked";
				break;
			case PackageInstaller.STATUS_FAILURE_ABORTED:
				reason = "aborted";
				break;
			case PackageInstaller.STATUS_FAILURE_INVALID:
				reason = "invalid";
				break;
			case PackageInstaller.STATUS_FAILURE_CONFLICT:
				reason = "conflict";
				break;
			case PackageInstaller.STATUS_FAILURE_STORAGE:
				reason = "storage failed";
				break;
			case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
				reason = "incompatible";
				break;
			default:
				reason = "";
				break;
		}
		// Remote commands get a message chosen by action. Success asks the callback for a delayed
		// screenshot with 900 as the delay; failure sends an error response. Without an action id,
		// only a device status update is sent.
		if (receivedRemoteActionId != null) {
			count++;
			if (intentAction.equals("SESSION_API_PACKAGE_INSTALLED")) {
				if (success) {
					message = "Application  successfully installed.";
				} else {
					message = "Cannot install application";
					sendInfoFailure(ERROR_INSTALLING, message + " installation status: " + reason);
				}
				// After any install result, success or not, the last update time is saved and the
				// installed APK is deleted.
				setUpdateTime(Calendar.getInstance().getTime());
				if (filePath != null) {
					FileUtils.deleteQuietly(filePath);
				}
			} else if (intentAction.equals("SESSION_API_PACKAGE_UNINSTALLED")) {
				if (success) {
					message = "Application  successfully uninstalled.";
				} else {
					message = "Cannot uninstall application ";
				}
			}

			if (showToasts) {
				showToastInfo(message);
			}

			if (success) {
				mDeviceControlServiceCallback.sendDelayedScreenshot(900, receivedRemoteActionId);
			} else {
				sendResponse(message, RemoteResponse.ERROR, receivedRemoteActionId);
			}
		} else {
			mDeviceControlServiceCallback.sendDeviceStatus(DeviceStatusRequestId.SOCKET_COMMAND_RECEIVED, null);
		}
	}

	/**
	 * Formats the date with Utils.DATE_FORMAT in the default locale and stores it as the last
	 * update time.
	 */
	public static void setUpdateTime(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.DATE_FORMAT, Locale.getDefault());
		String formattedDate = dateFormat.format(date);
		android.util.Log.i("AppAddon", "Setting last time update verification: " + formattedDate);
		Utils.setLastUpdateTime(formattedDate);
	}

	/**
	 * Maps failure statuses to short labels; success and any other code give an empty string,
	 * which showProcessedAppsResult treats as success.
	 */
	private String getFailureReason(int result) {
		String reason;
		switch (result) {
			case PackageInstaller.STATUS_FAILURE:
				reason = "failure";
				break;
			case PackageInstaller.STATUS_FAILURE_BLOCKED:
				reason = "blocked";
				break;
			case PackageInstaller.STATUS_FAILURE_ABORTED:
				reason = "aborted";
				break;
			case PackageInstaller.STATUS_FAILURE_INVALID:
				reason = "invalid";
				break;
			case PackageInstaller.STATUS_FAILURE_CONFLICT:
				reason = "conflict";
				break;
			case PackageInstaller.STATUS_FAILURE_STORAGE:
				reason = "storage failed";
				break;
			case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
				reason = "incompatible";
				break;
			default:
				reason = "";
				break;
		}
		return reason;
	}

	/**
	 * Runs "pm clear" for the package and waits for it to finish. Returns the process exit code,
	 * or -1 if it could not start or the wait was interrupted; the interrupt flag is not restored.
	 */
	private int clearData(String packageName) {
		int exitCode = -1;
		String cmdClearData = "pm clear " + packageName;
		Log.i(TAG, "[executeAdbCommand] Executing " + cmdClearData);
		try {
			// Pass the package name as a single argument so it cannot add extra options
			Process clearDataProc = Runtime.getRuntime().exec(new String[] {"pm", "clear", packageName});
			exitCode = clearDataProc.waitFor();
		} catch(IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return exitCode;
	}
}
