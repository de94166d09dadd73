package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.network.BRTMWebServer;

/**
 * Used for its side effect: each result goes to checkResult, then always passes the filter.
 */
public final class WebServerResultHandler implements io.reactivex.functions.Predicate {
    public final BRTMWebServer webServer;

    public WebServerResultHandler(BRTMWebServer webServer) {
        this.webServer = webServer;
    }

    @Override
    public final boolean test(Object obj) {
        this.webServer.checkResult((BRTMShortResult) obj);
        return true;
    }
}
