package app.jaltavia.adapter;

import com.baijiayun.utils.LogUtil;

import app.rtc.brtc.adapter.network.RtcUserIdUtil;
import app.rtc.brtc.http.callback.ResponseCallback;

import e.f.b.q;
import e.f.b.t;
import e.f.b.v;

public class TokenResponseHandler implements ResponseCallback {
  public final RtcUserIdUtil.TokenCallback listener;

  public TokenResponseHandler(BrtcAdapter owner, RtcUserIdUtil.TokenCallback cb) {
    listener = cb;
  }

  @Override
  public void onTokenResponse(String response) {
    v parser = new v();
    t json = parser.b(response).d();
    q element = json.n("data");
    if (element != null) {
      // An empty array "[]" under "data" means no token, and the listener gets null. A response
      // without "data" is only logged, and the listener is never called.
      if (element.toString().equals("[]")) {
        listener.onToken(null);
      } else {
        t data = json.o("data");
        listener.onToken(data);
      }
    } else {
      LogUtil.e("BRTCAdapter", "Fatal error when get token, response message: " + response);
    }
  }
}
