package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import e.f.b.t;

public final class RemarkInfoMapper implements f.a.p.d_2 {
    public static final RemarkInfoMapper INSTANCE = new RemarkInfoMapper();

    @Override
    public final Object a(Object obj) {
        // data is cast to e.f.b.t, so a result holding data of any other type throws
        // ClassCastException here.
        return (BRTMRemarkInfoModel) BRTMJsonUtils.parseJsonObject((t) ((BRTMShortResult) obj).data, BRTMRemarkInfoModel.class);
    }
}
