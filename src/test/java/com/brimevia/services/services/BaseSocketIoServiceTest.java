package com.brimevia.services.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.android.devicecontrol.DeviceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

@RunWith(RobolectricTestRunner.class)
public class BaseSocketIoServiceTest {

    /**
     * Static because the socket inside the service cannot reach the test instance. It is reset at
     * the start of the test, as a static keeps its value between tests.
     */
    private static int connects;

    /** A service whose socket fails every connect attempt with a connection error, as when the server is down. */
    public static class RefusedSocketService extends BaseSocketIoService {
        @Override
        protected Socket getSocket() {
            return new Socket(new Manager(), "/", new Manager.Options()) {
                @Override
                public Socket connect() {
                    connects++;
                    // Listeners are called synchronously inside connect, so the error is handled
                    // before tryConnect returns.
                    for (Emitter.Listener listener : listeners(Socket.EVENT_CONNECT_ERROR)) {
                        listener.call(new Exception("Connection refused"));
                    }
                    return this;
                }
            };
        }
    }

    @Test
    public void connectErrorLetsTheNextAttemptConnect() {
        connects = 0;
        RefusedSocketService service = Robolectric.buildService(RefusedSocketService.class).create().get();
        ConnectivityManager cm = DeviceControl.getInstance().getSystemService(ConnectivityManager.class);
        // Reports a network through every registered callback, so the service sees connectivity
        // before it tries to connect.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        service.tryConnect();
        service.tryConnect();
        // Two tries give two connects: a failed attempt must not leave the service treating the
        // socket as still connecting.
        assertEquals(2, connects);
    }
}
