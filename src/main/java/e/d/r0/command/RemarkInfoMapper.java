package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import com.google.gson.JsonObject;

public final class RemarkInfoMapper implements io.reactivex.functions.Function {
    public static final RemarkInfoMapper INSTANCE = new RemarkInfoMapper();

    @Override
    public final Object apply(Object obj) {
        // data is cast to JsonObject, so a result holding data of any other type throws
        // ClassCastException here.
        return BRTMJsonUtils.parseJsonObject((JsonObject) ((BRTMShortResult) obj).data, BRTMRemarkInfoModel.class);
    }
}
