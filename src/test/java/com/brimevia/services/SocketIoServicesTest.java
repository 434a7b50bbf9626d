package com.brimevia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import backend.BackendServer;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class SocketIoServicesTest {

    private BackendServer backend;
    private SocketIoServices services;

    @Before
    public void setUp() throws Exception {
        new Host(); // a box that starts afresh
        backend = new BackendServer().start();
        // Each test builds its client against a backend started in setUp.
        services = SocketIoServices.getInstance(DeviceControl.getInstance(), "SN0123456789", "AABBCC001122");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void socketConnectsWithTheLatestToken() throws Exception {
        // A client is first made with an older token. The second call must carry the renewed
        // token, not reuse the first.
        services.getSocketClient("first-token");
        Socket socket = services.getSocketClient("renewed-token");
        socket.connect();
        try {
            assertTrue(backend.socket().awaitConnection(10_000));
            assertEquals("renewed-token", backend.socket().query().get("token"));
        } finally {
            socket.disconnect();
        }
    }

    @Test
    public void authTokenLeavesTheDefaultTimeZone() {
        TimeZone before = TimeZone.getDefault();
        // A zone other than the machine's usual one, so any change made by generateAuthToken
        // shows. The finally restores the default for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            services.generateAuthToken();
            assertEquals("America/New_York", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
