/*
 * Turns a token HTTP response string into the JSON object under its data key and hands that object
 * to the wrapped ResponseHandler, passing null when data is missing or is an empty array.
 */
package app.jaltavia.adapter;

import com.baijiayun.utils.LogUtil;

import app.jaltavia.core.adapter.callback.Callbacks;
import app.rtc.brtc.http.callback.ResponseCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TokenResponseHandler implements ResponseCallback {
  public final Callbacks.ResponseHandler<JsonObject> listener;

  public TokenResponseHandler(BrtcAdapter owner, Callbacks.ResponseHandler<JsonObject> cb) {
    listener = cb;
  }

  @Override
  public void onTokenResponse(String response) {
    // Gson throws here if the response is not valid JSON or not a JSON object, and the listener is
    // then not called.
    JsonObject json = JsonParser.parseString(response).getAsJsonObject();
    JsonElement element = json.get("data");
    if (element != null) {
      // An empty array "[]" under "data" means no token, and the listener gets null, as it does
      // for a response without "data".
      if (element.toString().equals("[]")) {
        listener.onRequestComplete(null);
      } else {
        // Any other non-empty data value has to be an object, or this Gson cast throws.
        JsonObject data = json.getAsJsonObject("data");
        listener.onRequestComplete(data);
      }
    } else {
      LogUtil.e("BRTCAdapter", "Fatal error when get token, response message: " + response);
      listener.onRequestComplete(null);
    }
  }
}
