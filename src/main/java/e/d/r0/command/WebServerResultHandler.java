package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.network.BRTMWebServer;

/**
 * Used for its side effect: each result goes to handleShortResult, then always passes the filter.
 */
public final class WebServerResultHandler implements f.a.p.e_2 {
    public final BRTMWebServer webServer;

    public WebServerResultHandler(BRTMWebServer webServer) {
        this.webServer = webServer;
    }

    @Override
    public final boolean test(Object obj) {
        this.webServer.handleShortResult((BRTMShortResult) obj);
        return true;
    }
}
