/*
 * Shows each page of a document as a RecyclerView item, one WhiteboardView per page, with the page
 * picture loaded by Glide beneath the drawn shapes. Drawing settings such as mode, color, text
 * size, stroke width, shape type, owner labels and zoom live in fields. Each setter stores its
 * value and pushes it to every view in whiteboardViewList, and onBindViewHolder applies the stored
 * values to each newly bound view. When a page bitmap arrives, the view's shapes are cleared and
 * requestPageAllShapes asks the shape view model for that page's shapes again. setDocList must
 * supply the pages before anything can be bound, and setPictureHost gives the hosts that
 * generateCDNUrl switches between.
 */
package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.ppt.photoview.IOnTapListener;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.AliCloudImageUtil;
import com.baijiayun.brtm.util.BRTMBJUrl;
import com.baijiayun.brtm.util.BRTMUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import app.room.callbacks.StaticPPTRetryRunnable;

import java.util.ArrayList;
import java.util.List;

public class BRTMStaticPPTAdapter extends RecyclerView.Adapter<BRTMStaticPPTAdapter.StaticPPTViewHolder> {

    private static final String TAG = "brtm"
            + BRTMStaticPPTAdapter.class.getSimpleName();
    /**
     * Side length passed as both the width and the height when a scaled picture URL is built in
     * onBindViewHolder; it is not used while loadOriginalPicture is set.
     */
    private static final int DEFAULT_PPT_RECT_SIDE_LENGTH = BRTMConstants.STATIC_PPT_SIZE;
    /**
     * Host that generateCDNUrl compares against the picture URL's host; only a URL whose host
     * equals this exactly is switched to a backup host.
     */
    private String defaultPicHost;
    /**
     * Alternate hosts, indexed by a holder's backupPicHostIndex; when this is null or empty, URLs
     * are never rewritten.
     */
    public List<String> backupPicHost;
    private BRTMSDKContextImpl sdkContext;
    private IBRTMShapeSendListener shapeSendListener;

    // 画笔模式
    private BRTMConstants.ShapeOperateMode shapeOperateMode = BRTMConstants.ShapeOperateMode.Normal;

    //画笔颜色
    private int shapePaintColor = Color.parseColor("#FFF69A21");
    //文字大小
    private float mPaintTextSize = 0.02F;
    //画笔宽度
    private float shapeStrokeWidth = 4F;
    private BRTMConstants.ShapeType shapeType = null;
    // 是否显示画笔作者标识
    private boolean showPaintOwnerEnable = false;
    //是否可缩放
    private boolean zoomEnable = true;

    /**
     * Views currently bound: added in onBindViewHolder and removed in onViewRecycled. Every setter
     * iterates this list to reach views already on screen.
     */
    private List<WhiteboardView> whiteboardViewList = new ArrayList<>();

    //是否加载原图
    private boolean loadOriginalPicture;

    public void setShapeSendListener(IBRTMShapeSendListener shapeSendListener) {
        this.shapeSendListener = shapeSendListener;
    }

    public void setPictureHost(String defaultPicHost, List<String> backupPicHost) {
        this.defaultPicHost = defaultPicHost;
        this.backupPicHost = backupPicHost;
    }

    public BRTMStaticPPTAdapter(BRTMSDKContextImpl sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Pages shown, one per item; the adapter owns this list and setDocList replaces its contents
     * wholesale.
     */
    private List<BRTMDocModel> docList = new ArrayList<>();

    /**
     * request all shapes for the current page of the PPT
     * let the whiteboard do the action of redrawing
     *
     * @param position current adapter position
     */
    public void requestPageAllShapes(int position) {
        // Out-of-range positions, including the -1 that a recycled holder carries, return quietly
        // instead of throwing.
        if (position >= docList.size() || position < 0) {
            return;
        }

        if (null != docList.get(position)) {

            // Whiteboard pages are addressed by pageId and all other documents by page index, so
            // the request key depends on docId.
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docList.get(position).docId)) {
                sdkContext.getShapeVM().requestPageAllShape(docList.get(position).docId, docList.get(position).pageId);
            } else {
                sdkContext.getShapeVM().requestPageAllShape(docList.get(position).docId, docList.get(position).index);
            }
        }

    }

    public void setLoadOriginalPicture(boolean loadOriginalPicture) {
        this.loadOriginalPicture = loadOriginalPicture;
    }

    /**
     * set draw mode to pen, eraser, selection
     *
     * @param shapeOperateMode mode to be chosen from the the enum class ShapeOperateMode
     */
    public void setPPTEditMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
        // Passing the current mode again does nothing, so it does not clear the chosen shape type.
        if (this.shapeOperateMode != shapeOperateMode) {
            this.shapeOperateMode = shapeOperateMode;
            // Only the stored type is reset here; views already bound keep their custom shape type
            // until they are bound again and receive this null.
            this.shapeType = null;
            for (WhiteboardView whiteboardView : whiteboardViewList) {
                whiteboardView.setShapeOperateMode(this.shapeOperateMode);
            }
        }
    }

    /**
     * whether to show the avatar and pen color after pen draw(whether to draw the logo)
     *
     * @param showPaintOwnerEnable boolean
     */
    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        this.showPaintOwnerEnable = showPaintOwnerEnable;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setShowPaintOwnerEnable(this.showPaintOwnerEnable);
        }
    }

    /**
     * @param shapeType pen shape, no specified shape if null
     */
    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setCustomShapeType(this.shapeType);
        }
    }

    /**
     * enable disable laser pen
     *
     * @param enable boolean
     */
    public void enableLaserShape(boolean enable) {
        // Not stored in a field, so a view bound after this call is neither switched on nor off by
        // it.
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.enableLaserShape(enable);
        }
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setZoomable(this.zoomEnable);
        }
    }

    /**
     * @param shapePaintColor the color of paint
     */
    public void setPaintColor(int shapePaintColor) {
        this.shapePaintColor = shapePaintColor;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setPaintColor(shapePaintColor);
        }
    }

    /**
     * @param mPaintTextSize font size
     */
    public void setPaintTextSize(float mPaintTextSize) {
        this.mPaintTextSize = mPaintTextSize;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setPaintTextSize(mPaintTextSize);
        }
    }

    /**
     * @param shapeStrokeWidth stroke width
     */
    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        this.shapeStrokeWidth = shapeStrokeWidth;
        for (WhiteboardView whiteboardView : whiteboardViewList) {
            whiteboardView.setShapeStrokeWidth(shapeStrokeWidth);
        }
    }

    /**
     * set pre page image url list of the PPT
     *
     * @param docList document pages
     */
    public void setDocList(List<BRTMDocModel> docList) {
        // Copies the entries into the adapter's own list, so later edits to the caller's list
        // don't change the pages until setDocList runs again; a null argument throws from addAll.
        this.docList.clear();
        this.docList.addAll(docList);
        notifyDataSetChanged();
    }

    /**
     * remove shape send listener
     */
    public void destroy() {
        // Views already bound keep the listener they received in onBindViewHolder; only later
        // bindings get null.
        this.shapeSendListener = null;
    }

    @Override
    public int getItemCount() {
        return docList.size();
    }

    @Override
    public long getItemId(int position) {
        // The model's page field serves as the item id.
        return docList.get(position).page;
    }

    @Override
    public StaticPPTViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item is a bare WhiteboardView that fills the parent and serves as the holder's root
        // view.
        WhiteboardView whiteboardView = new WhiteboardView(parent.getContext());
        whiteboardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new StaticPPTViewHolder(whiteboardView);
    }

    /**
     * Example: backupPicHost holds two hosts and the URL's host equals defaultPicHost. Index 1
     * replaces the first occurrence of that host text with the second backup host. Index 2, index
     * -1, or a URL with a different host returns the URL unchanged.
     */
    public final String generateCDNUrl(String url, int backupPicHostIndex) {

        if (backupPicHostIndex == -1) {
            return url;
        }

        if (backupPicHost == null || backupPicHost.size() == 0) {
            return url;
        }

        if (backupPicHostIndex >= backupPicHost.size()) {
            return url;
        }

        BRTMBJUrl bjUrl = BRTMBJUrl.parse(url);

        if (!TextUtils.isEmpty(defaultPicHost) && defaultPicHost.equals(bjUrl.getHost())) {
            url = url.replaceFirst(bjUrl.getHost(), backupPicHost.get(backupPicHostIndex));
        }
        return url;
    }

    @Override
    public void onBindViewHolder(@NonNull StaticPPTViewHolder holder, int position) {
        WhiteboardView whiteboardView = holder.whiteboardView;
        // Every bind re-applies identity, listener and all stored settings, because a recycled
        // view may still carry another page's values.
        whiteboardView.initShapeHelper(sdkContext);
        // Read back in onResourceReady, so the shape request targets whatever page the holder
        // shows when the bitmap arrives.
        holder.setPosition(position);
        whiteboardView.setShapeOperateMode(shapeOperateMode);
        whiteboardView.setShapeSendListener(shapeSendListener);
        whiteboardView.setIdentity(docList.get(position).docId, docList.get(position).index, docList.get(position).pageId);
        whiteboardView.setPaintColor(shapePaintColor);
        whiteboardView.setPaintTextSize(mPaintTextSize);
        whiteboardView.setShapeStrokeWidth(shapeStrokeWidth);
        whiteboardView.setCustomShapeType(shapeType);
        whiteboardView.setShowPaintOwnerEnable(showPaintOwnerEnable);
        whiteboardView.setZoomable(zoomEnable);
        whiteboardView.setTag(position);

        whiteboardView.setOnTapListener(new IOnTapListener() {
            @Override
            public void onDoubleTapOnShape(Shape shape) {
                sdkContext.getDocumentListener().onDoubleTapOnShape();
            }

            @Override
            public void onDoubleTapConfirmed() {
                sdkContext.getDocumentListener().onDoubleTapConfirmed();
            }

            @Override
            public void onSingleTapConfirmed() {
                sdkContext.getDocumentListener().onSingleTapConfirmed();
            }

        });

        whiteboardViewList.add(whiteboardView);
        final BRTMDocModel docModel = docList.get(position);

        final String pptUrl;

        // With loadOriginalPicture the model's URL is used as is. Otherwise AliCloudImageUtil
        // builds a URL fitted into DEFAULT_PPT_RECT_SIDE_LENGTH on both sides, using the m_lfit
        // mode.
        if (loadOriginalPicture) {
            pptUrl = docModel.url;
        } else {
            pptUrl = AliCloudImageUtil.getScaledUrl(docModel.url, "m_lfit", DEFAULT_PPT_RECT_SIDE_LENGTH, DEFAULT_PPT_RECT_SIDE_LENGTH);

        }

        // If the context fails this check, nothing is loaded and holder.target is left as it was.
        if (BRTMUtils.checkContextValid(whiteboardView.getContext())) {
            Target<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    BRTMLogger.e(TAG, "onLoadFailed pos:" + position);

                    // A failed load posts a StaticPPTRetryRunnable carrying this adapter, this
                    // same target, the holder, the view and the URL chosen above.
                    whiteboardView.post(new StaticPPTRetryRunnable(BRTMStaticPPTAdapter.this, this, holder, whiteboardView, pptUrl));

                }

                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    //清除上一次图片时画的图形
                    whiteboardView.onShapeClear(false);
                    //画布刷新后都需要重新请求图形信息
                    int pos = holder.position;
                    // destroy sets position to -1 when the holder is recycled, so a bitmap that
                    // arrives afterwards skips the shape request.
                    if (pos >= 0) {
                        requestPageAllShapes(pos);
                    }

                    whiteboardView.setImageBitmap(resource);

                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    // For the whiteboard document with a nonzero aspect ratio, the size given to
                    // invalidateShape is stretched to that ratio. Example: with ratio 1.5, a
                    // 1000x500 bitmap (ratio 2.0) gets height 1000/1.5 = 666, and a 600x600 bitmap
                    // (ratio 1.0) gets width 900. A ratio of 0 skips this step.
                    if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docModel.docId) && sdkContext.getDocumentVM().getWhiteboardAspectRation() != 0) {
                        if (1f * width / height > sdkContext.getDocumentVM().getWhiteboardAspectRation()) {
                            height = (int) (width / sdkContext.getDocumentVM().getWhiteboardAspectRation());
                        } else {
                            width = (int) (height * sdkContext.getDocumentVM().getWhiteboardAspectRation());
                        }
                    }
                    whiteboardView.invalidateShape(width, height, 0, 0);
                }

            };
            // The scale type is set only for the whiteboard document; other pages keep whatever
            // scale type the view already has.
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docModel.docId)) {
                whiteboardView.setScaleType(sdkContext.getDocumentVM().getWhiteboardScaleType());
            }
            // Posted so the width and height for Glide's override are read later on the view's
            // queue rather than during binding, when a new view may not have a size yet. The URL
            // passes through generateCDNUrl with the holder's backupPicHostIndex as it stands at
            // that moment. Storing the target on the holder lets destroy cancel this request.
            whiteboardView.post(() -> {
                Glide.with(whiteboardView.getContext())
                        .asBitmap()
                        .load(generateCDNUrl(pptUrl, holder.backupPicHostIndex))
                        .apply(new RequestOptions().override(whiteboardView.getWidth(), whiteboardView.getHeight()))
                        .into(target);
            });
            //保存强引用
            holder.target = target;
        }

    }

    @Override
    public void onViewRecycled(@NonNull StaticPPTViewHolder holder) {
        // Recycling cancels the holder's Glide request, destroys the view, resets position and
        // backupPicHostIndex to -1, and drops the view from whiteboardViewList so setters stop
        // updating it.
        super.onViewRecycled(holder);
        holder.destroy();
        whiteboardViewList.remove(holder.whiteboardView);
    }

    /**
     * Keeps the page view plus the state that outlives a bind call: the position and backup host
     * index that the load callbacks read, and the Glide target.
     */
    public static class StaticPPTViewHolder extends RecyclerView.ViewHolder {

        public WhiteboardView whiteboardView;
        public int position;
        public int retryCount;
        /**
         * -1 keeps the picture URL unchanged. A new holder starts there too, so its first load
         * uses the default host, as a recycled holder's does.
         */
        public int backupPicHostIndex = -1;
        /**
         * Last target handed to Glide for this view; destroy clears it through Glide.
         */
        public Target<Bitmap> target;

        public StaticPPTViewHolder(WhiteboardView whiteboardView) {
            super(whiteboardView);
            this.whiteboardView = whiteboardView;
        }

        public void destroy() {
            Glide.with(whiteboardView.getContext()).clear(target);
            whiteboardView.destroy();
            position = -1;
            backupPicHostIndex = -1;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public String toString() {
            return super.toString()
                    + "{"
                    + "whiteboardView=" + whiteboardView.toString()
                    + "}";
        }
    }
}
