package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.jaltavia.standin.TokenService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** joinRoom through the token stand-in, on either engine, and the errors the adapter reports. */
@RunWith(RobolectricTestRunner.class)
public class BRTCJoinTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StandInServer server;

    private final BRTCEventHandler handler = new BRTCEventHandler() {
        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {
            events.add("joined " + roomId + " " + userId);
        }

        @Override
        public void onUserJoined(String roomId, int userId) {
            events.add("user " + roomId + " " + userId);
        }

        @Override
        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    };

    @Before
    public void startTokenService() throws Exception {
        server = new StandInServer().start(0);
        server.add(new TokenService());
        app.getSharedPreferences("brtc", Context.MODE_PRIVATE).edit().putString("kTokenApi", server.url()).commit();
    }

    @After
    public void stop() throws Exception {
        BRTC.destroy();
        server.close();
    }

    private void join(String appId, String roomId, String sig) {
        BRTC brtc = BRTC.sharedInstance(app);
        brtc.setEventHandler(handler);
        brtc.joinRoom(new BRTCConfig(appId, roomId, new BRTCUser(42), sig, app));
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(events + " has no " + event, events.contains(event));
    }

    @Test
    public void joinsOnVloudAndSeesASecondClient() throws Exception {
        join("app7", "1001", Sig.make("app7", "1001", "42", 60));
        await("joined 1001 42");

        VloudClientObserver quiet = (VloudClientObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VloudClientObserver.class}, (proxy, method, args) -> null);
        VloudClient other = VloudClient.create("app7", quiet);
        other.joinRoom(new JoinConfig.Builder().setRoomId("1001@app7").setUserId("43").create(), "token");
        await("user 1001 43");
        VloudClient.destroy(other);
    }

    @Test
    public void joinsOnTrtcAndSeesASecondAnchor() throws Exception {
        join("1400000123", "1001", Sig.make("1400000123", "1001", "42", 60));
        await("joined 1001 42");

        TRTCCloud other = new TRTCCloud(app);
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = "43";
        params.role = 20;
        params.businessInfo = "{\"strGroupId\":\"1001@1400000123\"}";
        other.enterRoom(params, 1);
        await("user 1001 43");
        other.exitRoom();
    }

    @Test
    public void reportsWhyItCannotJoin() throws Exception {
        join("", "1001", Sig.make("", "1001", "42", 60));
        await("error 3001");
        BRTC.destroy();

        join("app7", "1001", Sig.make("app7", "1002", "42", 60));
        await("error 3003");
        BRTC.destroy();

        join("app7", "1001", Sig.make("app7", "1001", "42", -1));
        await("error 3002");
        assertEquals(3, events.size());
    }
}
