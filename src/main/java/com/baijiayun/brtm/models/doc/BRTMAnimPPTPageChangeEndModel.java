/*
 * Reports where an animated slide ended up after a page or step change: the document, page and
 * step, whether more steps lie in either direction, whether only the step changed, and the page
 * size. snake_case keys map onto camelCase fields.
 */
package com.baijiayun.brtm.models.doc;

import com.google.gson.annotations.SerializedName;

public class BRTMAnimPPTPageChangeEndModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    public int step;
    @SerializedName("has_next_step")
    public boolean hasNextStep;
    @SerializedName("has_prev_step")
    public boolean hasPrevStep;
    @SerializedName("is_step_change")
    public boolean isStepChange;
    public int width;
    public int height;
    @SerializedName("use_relative_page")
    public boolean useRelativePage;
}
