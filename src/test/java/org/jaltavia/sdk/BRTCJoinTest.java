/*
 * Joins through the token server on each engine and checks the error codes that joinRoom reports.
 * BRTC.destroy ends each failed case before the next join.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import okhttp3.mockwebserver.MockResponse;

import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** joinRoom through the token stand-in, on either engine, and the errors the adapter reports. */
@RunWith(RobolectricTestRunner.class)
public class BRTCJoinTest extends BRTCTestBase {

    @Test
    public void joinsOnVloudAndSeesASecondClient() throws Exception {
        join(VLOUD);
        Runnable leave = other(VLOUD);
        await("onUserJoined 1001 43");
        leave.run();
    }

    @Test
    public void joinsOnTrtcAndSeesASecondAnchor() throws Exception {
        join(TRTC);
        Runnable leave = other(TRTC);
        await("onUserJoined 1001 43");
        leave.run();
    }

    @Test
    public void reportsWhyItCannotJoin() throws Exception {
        // An empty app id gives 3001, a token for room 1002 used in room 1001 gives 3003, and a
        // lifetime of -1 gives 3002.
        join("", "1001", Sig.make("", "1001", "42", 60));
        await("onError 3001");
        BRTC.destroy();

        join("app7", "1001", Sig.make("app7", "1002", "42", 60));
        await("onError 3003");
        BRTC.destroy();

        join("app7", "1001", Sig.make("app7", "1001", "42", -1));
        await("onError 3002");
        // Events build up across the three joins, so exactly three lines means one error each and
        // nothing else.
        assertEquals(3, events.size());
    }

    @Test
    public void reportsATokenAnswerWithoutData() throws Exception {
        // the token service answers with an error of its own
        server.close();
        server = new StandInServer().start(0);
        server.add(request -> new MockResponse().setBody("{\"code\":500,\"msg\":\"busy\"}"));
        app.getSharedPreferences("brtc", Context.MODE_PRIVATE).edit().putString("kTokenApi", server.url()).commit();
        join(VLOUD, "1001", Sig.make(VLOUD, "1001", "42", 60));
        await("onError 3002");
    }

    @Test
    public void cameraCallsBeforeAnEngineAnswerFalse() {
        // No join has created an engine yet, so the camera queries and enableTorch return false.
        BRTC brtc = BRTC.sharedInstance(app);
        assertFalse(brtc.isCameraTorchSupported());
        assertFalse(brtc.isCameraZoomSupported());
        assertFalse(brtc.enableTorch(true));
    }
}
