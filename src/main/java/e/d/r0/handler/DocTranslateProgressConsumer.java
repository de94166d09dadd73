/*
 * Turns a translate-progress response into a progress model for one file and hands it to the
 * callback. A JsonNull payload produces a synthetic model carrying this file id. Any other payload
 * is treated as an object, and the entry keyed by the file id is parsed from it.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

public final class DocTranslateProgressConsumer implements io.reactivex.functions.Consumer {
    public final String fid;
    public final IBRTMResponseCallback callback;

    public DocTranslateProgressConsumer(String fid, IBRTMResponseCallback callback) {
        this.fid = fid;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        Object data = ((BRTMShortResult) obj).data;
        BRTMDocTranslateProgressModel progressModel;
        if (data instanceof com.google.gson.JsonNull) {
            // no data: report progress -1 for this file
            progressModel = new BRTMDocTranslateProgressModel();
            progressModel.progress = -1;
            progressModel.fid = this.fid;
        } else {
            // Any other data is cast to JsonObject and the entry for this.fid is parsed.
            progressModel = BRTMJsonUtils.parseJsonObject(((com.google.gson.JsonObject) data).get(this.fid).getAsJsonObject(), BRTMDocTranslateProgressModel.class);
        }
        // The callback runs once per response in both branches. If parsing throws, for example
        // because no entry exists for this fid, the callback is never reached.
        this.callback.onResponse(progressModel);
    }
}
