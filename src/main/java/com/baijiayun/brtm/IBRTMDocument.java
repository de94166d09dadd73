/*
 * Declares the operations on a room document view: set it up with init and a document id, show its
 * View, and move between pages. It also sets pen mode, color, width, text style and shape type,
 * manages shapes and pages, and releases everything with destroy. Page moves and page edits report
 * problems through a returned BRTMError.
 */
package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;

public interface IBRTMDocument {
    /**
     * 房间内文档初始化
     */
    void init(String documentId);

    BRTMDocumentType getDocumentType();

    String getDocumentId();
    /**
     * 获取文档 view
     */
    View getView();
    /**
     * 是否同步
     */
    void setPageChangeInSync(boolean enable);
    /**
     * 转到某一页
     */
    BRTMError goToPage(int index);
    /**
     * 画笔模式，画笔、橡皮擦、选择模式 ...
     */
    void setShapeOperateMode(BRTMConstants.ShapeOperateMode mode);
    /**
     * 画笔粗细
     */
    void setShapeStrokeWidth(float width);
    /**
     * 画笔颜色
     */
    void setPaintColor(int paintColor);
    /**
     * 文字大小
     */
    void setPaintTextSize(float sizePixel);
    /**
     * 画笔类型 null 代表画笔
     */
    void setShapeType(BRTMConstants.ShapeType shapeType);

    /**
     * Reads back the type set with setShapeType, where null stands for the plain pen.
     */
    BRTMConstants.ShapeType getShapeType();

    /**
     * 设置加粗
     */
    void setPaintTextBold(boolean paintTextBold);
    /**
     * 设置斜体
     */
    void setPaintTextItalic(boolean paintTextItalic);
    /**
     * 开启关闭激光笔
     */
    void enableLaserShape(boolean enableLaserShape);
    /**
     * 缩放功能
     */
    void setZoomEnable(boolean enable);
    /**
     * 是否可以滑动
     */
    void setUserScrollEnable(boolean enable);
    /**
     * 销毁
     */
    void destroy();
    /**
     * 清除当前页所有图形
     */
    void clearAllShapes();
    /**
     * 清除当前页所选图形
     */
    void clearSelectedShapes();
    /**
     * 画布转图片
     *
     * @return Bitmap
     */
    Bitmap getScreenshotOfAllShape();
    /**
     * 当前页码
     *
     * @return int
     */
    int getCurrentPageIndex();
    /**
     * 总页码
     *
     * @return int
     */
    int getTotalPage();
    /**
     * 设置总页数
     *
     * @param maxPage maxPage
     */
    void setMaxPage(int maxPage);

    void sendText(String shapeId, String text);

    void sendTextComplete();

    /**
     * 翻页
     */
    BRTMError pageStepForward();

    /**
     * Steps one page back; like pageStepForward and goToPage, it returns a BRTMError for a failed
     * move.
     */
    BRTMError pageStepBackward();

    void setShowShapeAuthor(boolean enable);

    void setAnimatedDocumentEnable(boolean isAnimatedDoc);

    /**
     * Adds a page given by a picture URL; deletePageFromDocument removes a page by document id and
     * page index.
     */
    BRTMError addPageToDocument(String url);

    BRTMError deletePageFromDocument(String docId, int index);
}
