package com.android.devicecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.CpuUsageInfo;
import android.os.HardwarePropertiesManager;
import android.os.IHardwarePropertiesManager;
import android.os.IInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.android.devicecontrol.channels.rom.ChannelsDatabase;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.services.GetStatusInfoService;
import com.android.devicecontrol.utils.BluetoothUtils;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.StatusUtils;
import com.android.devicecontrol.utils.WifiUtils;
import com.brimevia.services.SocketIoServices;
import com.brimevia.services.newapiretrofit.NetworkValidator;
import com.brimevia.services.newapiretrofit.WBCRetroService2;
import com.brimevia.services.newapiretrofit.models.Error;

import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part under Robolectric: it plays an API 30 box, starts the services and activities that
 * the app asks for (Robolectric only records them), idles the main looper while WorkManager's threads
 * run, and saves what a screen shows as a PNG.
 */
public final class Host {
    private final Application app = DeviceControl.getInstance();
    /**
     * One controller per service class, so a later start intent reaches the same instance through
     * onStartCommand instead of creating it again.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public Activity lastActivity;

    public Host() {
        // App code that branches on the version takes the API 30 path, whatever SDK Robolectric
        // runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // A box that starts afresh: the app's singletons would keep an earlier test's Context and state, an earlier
        // test's work may still hold RxJava's or WorkManager's threads, and the constraint trackers its network.
        Schedulers.shutdown();
        Schedulers.start();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        Trackers.setInstance(null);
        // Pairs of class and static field holding a singleton. A new singleton needs an entry
        // here, or it keeps the previous test's Context.
        Object[][] singletons = {{WBCRetroService2.class, "mInstance"}, {SocketIoServices.class, "sInstance"},
                {NetworkValidator.class, "mInstance"}, {Repository.class, "mInstance"}, {ChannelsDatabase.class, "INSTANCE"},
                {StatusUtils.class, "instance"}, {ConnectivityProvider.class, "mInstance"}, {BluetoothUtils.class, "instance"},
                {WifiUtils.class, "instance"}, {WorkManagerImpl.class, "sDefaultInstance"}};
        for (Object[] singleton : singletons) {
            ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
        }
        // The status service is cleared so it can start again in this test.
        ReflectionHelpers.setStaticField(GetStatusInfoService.class, "isRunning", false);
        // The box is on a validated Ethernet network (WorkManager's CONNECTED asks for validated on API 26+).
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Arguments: type Ethernet, subtype 0, available, connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are tied to the active network, which is where WorkManager looks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // VPN is reported as disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_VPN, 0, false, NetworkInfo.State.DISCONNECTED));
        // The TV provider takes the logo of the channels published (their ids count all inserts).
        for (long id = 1; id <= 4; id++) {
            // One stream per logo URI for channel ids 1 to 4; a logo for a later id has no stream
            // registered.
            shadowOf(app.getContentResolver()).registerOutputStream(TvContract.buildChannelLogoUri(id), new ByteArrayOutputStream());
        }
        // System services a box has and Robolectric lacks: CPU temperatures and usage read from this machine,
        // and the TV input service, which takes the channel-browsable request.
        ShadowServiceManager.addBinderService(Context.HARDWARE_PROPERTIES_SERVICE, IHardwarePropertiesManager.class,
                systemService(IHardwarePropertiesManager.class, (proxy, method, args) -> {
                    // Any other call returns null, which systemService turns into a default.
                    switch (method.getName()) {
                        case "getDeviceTemperatures":
                            return cpuTemperatures();
                        case "getCpuUsages":
                            return cpuUsages();
                        default:
                            return null;
                    }
                }));
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class,
                systemService(ITvInputManager.class, (proxy, method, args) -> null));
    }

    private static <T extends IInterface> T systemService(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object result = handler.invoke(proxy, method, args);
            Class<?> returns = method.getReturnType();
            // A proxy returning null for a primitive return type throws NullPointerException, so
            // boolean, int and List get defaults. Other primitive types still get null.
            return result != null ? result : returns == boolean.class ? Boolean.FALSE : returns == int.class ? Integer.valueOf(0)
                    : returns == List.class ? new ArrayList<>() : null;
        }));
    }

    private static float[] cpuTemperatures() throws IOException {
        // These are the host machine's Linux thermal zones. Without any, a single
        // UNDEFINED_TEMPERATURE is reported.
        File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null || zones.length == 0) {
            return new float[]{HardwarePropertiesManager.UNDEFINED_TEMPERATURE};
        }
        float[] temperatures = new float[zones.length];
        for (int i = 0; i < temperatures.length; i++) {
            // Linux gives millidegrees Celsius: 45000 becomes 45.0.
            temperatures[i] = Long.parseLong(Files.readAllLines(new File(zones[i], "temp").toPath()).get(0).trim()) / 1000f;
        }
        return temperatures;
    }

    private static CpuUsageInfo[] cpuUsages() throws IOException {
        List<CpuUsageInfo> usages = new ArrayList<>();
        for (String line : Files.readAllLines(new File("/proc/stat").toPath())) {
            // Only per-core lines match; the aggregate "cpu " line has no digit.
            if (line.matches("cpu\\d+ .*")) {
                String[] t = line.trim().split("\\s+");
                // The columns after the label are user, nice, system, idle, iowait, irq, softirq.
                // "cpu0 100 0 50 800 20 5 5" gives active 160 and total 980.
                long idle = Long.parseLong(t[4]) + Long.parseLong(t[5]);
                long active = Long.parseLong(t[1]) + Long.parseLong(t[2]) + Long.parseLong(t[3])
                        + Long.parseLong(t[6]) + Long.parseLong(t[7]);
                usages.add(new CpuUsageInfo(active, active + idle));
            }
        }
        return usages.toArray(new CpuUsageInfo[0]);
    }

    /** Runs the main looper and hands on started services and activities until done() or the time is up. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline uses the wall clock. The result is false on a timeout or an interrupt and
        // never throws, so callers check it.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause lets the WorkManager, RxJava and socket threads make progress between
                // idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void step() {
        ShadowApplication shadowApp = shadowOf(app);
        // The first idle runs posted work that may start components. The last idle runs what the
        // newly created ones posted.
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            start(intent);
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            try {
                // An implicit intent has no component (NullPointerException), and another app's
                // class is not on the classpath.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start and resume so it is visible and
                // laid out.
                lastActivity = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (ClassNotFoundException | NullPointerException e) {
                // an activity of another app (e.g. the launcher): nothing to show here
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T start(Intent intent) {
        try {
            // Needs an explicit intent; a class that cannot be found becomes an
            // IllegalStateException.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ServiceController<T> controller = (ServiceController<T>) services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            // Flags 0 and start id 1 on every start.
            controller.withIntent(intent).startCommand(0, 1);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the view tree as a PNG under target/screens. */
    public static File savePng(View view, String name) throws IOException {
        // A view never laid out is measured and laid out at 1280x720 before drawing.
        int w = view.getWidth() > 0 ? view.getWidth() : 1280;
        int h = view.getHeight() > 0 ? view.getHeight() : 720;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black underneath, so transparent areas come out black in the PNG.
        canvas.drawColor(Color.BLACK);
        view.draw(canvas);
        // Relative to the working directory of the run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The card of the Help & Support list whose title is the given text, null while none shows. */
    public static View card(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.card_rows).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The match is the title's text view; its parent is the card. When several views match,
        // the first is taken.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    /** The help dialog, null while it is not open. */
    public static Dialog dialog(FragmentActivity activity) {
        // The tag must be the one the activity shows the dialog fragment with.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogHelpFragment");
        return fragment == null ? null : fragment.getDialog();
    }

    /** Hand-shakes with the stand-in, as the boot does before any other request. */
    public static void handshake() throws InterruptedException {
        // Only success releases the latch. An onError answer surfaces as the 10 s timeout below.
        CountDownLatch done = new CountDownLatch(1);
        Repository.getInstance().handShake(new IRepositoryResponse() {
            @Override
            public void onSuccess(Object response) {
                done.countDown();
            }

            @Override
            public void onError(Error error) {
            }
        }, Schedulers.io());
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("No handshake");
        }
    }
}
