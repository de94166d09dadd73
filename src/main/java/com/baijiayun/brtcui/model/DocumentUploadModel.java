/*
 * Describes one document in an upload list. The path constructor starts a local file at INITIAL
 * and takes its name, extension and image flag from the path. The BRTMDocumentModel constructor
 * stands for a document already on the server: it is set to SUCCESS at 100 percent and carries its
 * id. status holds one of the int constants below, and uploadModel holds the related upload
 * record.
 */
package com.baijiayun.brtcui.model;

import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.util.BRTMUtils;

import java.io.File;

public class DocumentUploadModel {

    /**
     * Status values run from 0 to 6 in stage order.
     */
    public static final int INITIAL = 0;
    public static final int UPLOADING = 1;
    public static final int UPLOADED = 2;
    public static final int TRANSFER = 3;
    public static final int TRANSFERRED = 4;
    public static final int SUCCESS = 5; // res transferred
    public static final int FAIL = 6; // transfer failed

    public DocumentUploadModel(String filePath) {
        this.filePath = filePath;
        isImg = BRTMUtils.isImageFile(filePath);
        fileName = new File(filePath).getName();
        // fileExt keeps the dot, so "notes.v2.pdf" gives ".pdf"; a name with no dot leaves fileExt
        // null.
        if (fileName.contains(".")) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
        }
        status = INITIAL;
    }

    public DocumentUploadModel(BRTMDocumentModel model) {
        // filePath stays null and isImg stays false for a document built this way.
        status = SUCCESS;
        fileName = model.name;
        fileExt = model.ext;
        uploadPercentage = 100;
        docId = model.id;
    }

    /**
     * 本地文件路径
     */
    public String filePath;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 文件类型
     */
    public String fileExt;

    /**
     * 是否为图片文件
     */
    public boolean isImg;

    /**
     * 是否为动画PPT
     */
    public boolean isAnimPPT;

    /**
     * 文件id，upload接口回调
     */
    public String docId;

    /**
     * 上传进度
     */
    public float uploadPercentage;

    public int status;

    /**
     * upload文档模型
     */
    public BRTMUploadDocModel uploadModel;
}
