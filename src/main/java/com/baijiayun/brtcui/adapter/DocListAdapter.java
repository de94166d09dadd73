/*
 * BaseAdapter for the document list, with one row per DocumentUploadModel that shows the file name
 * or the upload state, plus a delete icon. Tapping a row that has a docId highlights it and sends
 * that id as an "open_doc_id" room broadcast. The selection is tracked both as the last tapped
 * view and as its docId so recycled rows can restore their colour. The delete icon deletes a
 * finished document through the room's document manager and otherwise cancels the upload through
 * the presenter. setDocList swaps in a new list, and destroy clears the room and presenter
 * references.
 */
package com.baijiayun.brtcui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.fragment.document.DocumentPresenter;
import com.baijiayun.brtcui.model.DocumentUploadModel;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMConstants;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class DocListAdapter extends BaseAdapter {
    //上下文，用于生成view
    private Context mContext;
    //房间实例，用于删除文档和发送广播
    private IBRTMRoom brtmRoom;
    //文档操作实例，用于取消上传
    private DocumentPresenter documentPresenter;
    //文档集合，用于存放所拥有的文档信息
    private List<DocumentUploadModel> mDocList;
    //当前选中的view，用于恢复透明背景色
    private View currentView;
    //当前选中的文档，复用的view按它恢复背景色
    private String currentDocId;

    public DocListAdapter(Context context, IBRTMRoom brtmRoom, DocumentPresenter documentPresenter) {
        mContext = context;
        this.brtmRoom = brtmRoom;
        this.documentPresenter = documentPresenter;
        mDocList = new ArrayList<>();
    }

    public void destroy() {
        this.brtmRoom = null;
        this.documentPresenter = null;
    }

    @Override
    public int getCount() {
        // Treats a null list, which setDocList can pass in, as empty.
        return mDocList == null ? 0 : mDocList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDocList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_doc, null);
        }
        final DocumentUploadModel doc = mDocList.get(position);
        // Recycled views keep their old colour, so the highlight is worked out again from
        // currentDocId on every bind. A doc with a null id never matches, so its row stays
        // transparent.
        convertView.setBackgroundColor(doc.docId != null && doc.docId.equals(currentDocId) ? 0xFF1795FF : Color.TRANSPARENT);

        TextView tv_doc_name = convertView.findViewById(R.id.tv_doc_name);
        ImageView iv_delete_doc = convertView.findViewById(R.id.iv_delete_doc);

        // The constant is the receiver, so a null docId does not throw. The whiteboard entry gets
        // its name overwritten in the model and has no delete icon.
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(doc.docId)) {
            doc.fileName = "白板";
            iv_delete_doc.setVisibility(View.GONE);
        } else {
            iv_delete_doc.setVisibility(View.VISIBLE);
        }

        // During UPLOADING and TRANSFER the status text replaces the file name; FAIL adds a suffix
        // to the name.
        switch (doc.status) {
            case DocumentUploadModel.UPLOADING:
                tv_doc_name.setText("上传中");
                break;
            case DocumentUploadModel.TRANSFER:
                tv_doc_name.setText("转码中");
                break;
            case DocumentUploadModel.SUCCESS:
                tv_doc_name.setText(doc.fileName);
                break;
            case DocumentUploadModel.FAIL:
                tv_doc_name.setText(doc.fileName + " 失败");
                break;
        }


        //删除文档
        final View finalConvertView = convertView;
        // Set again on every bind, so a recycled view always acts on the doc it currently shows.
        // Only SUCCESS documents are deleted through the room; every other status goes to the
        // presenter to cancel.
        iv_delete_doc.setOnClickListener(v -> {
            if (doc.status == DocumentUploadModel.SUCCESS) {
                brtmRoom.getDocumentManager().requestDocumentDelete(doc.docId);
            } else {
                documentPresenter.cancelUploadDocument(doc);
            }
        });

        // Rows whose docId is null ignore taps. Otherwise the previous view loses its highlight,
        // and the new view and id are recorded so getView can restore the highlight when it
        // rebinds this doc.
        finalConvertView.setOnClickListener(v -> {
            if (doc.docId != null){
                if (currentView != null) {
                    currentView.setBackgroundColor(Color.TRANSPARENT);
                }
                currentView = finalConvertView;
                currentDocId = doc.docId;
                currentView.setBackgroundColor(0xFF1795FF);
                brtmRoom.sendBroadcastMessage("open_doc_id", new JsonPrimitive(doc.docId), true);
            }
        });

        return convertView;
    }

    //刷新文档
    public void setDocList(List<DocumentUploadModel> mDocList) {
        // Keeps the caller's list by reference; notifyDataSetChanged then makes every visible row
        // rebind through getView.
        this.mDocList = mDocList;
        notifyDataSetChanged();
    }
}
