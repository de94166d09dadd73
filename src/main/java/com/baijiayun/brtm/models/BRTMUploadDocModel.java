package com.baijiayun.brtm.models;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded file, as the upload answers it.
 */
public class BRTMUploadDocModel {
    @SerializedName("fid")
    public long fileId;
    public String fext;
    public String name;
    public String url;
    public int width;
    public int height;
}
