/*
 * Drives a landscape screen that shows one shared room document or whiteboard at a time, with
 * drawing tools, paging and document upload. initRoomListener registers a document listener on the
 * room. When the full document list arrives, that listener wires the toolbar through
 * initWhiteboardView, creates the current document, mounts its view through
 * onCurrentWhiteboardChange and fills the upload list adapter. Later "open_doc_id" broadcasts and
 * deletion events move currentDocument between the document objects kept in brtmDocumentList, and
 * each move goes back through onCurrentWhiteboardChange. Files chosen in the system picker become
 * upload models that the presenter uploads, and its callbacks report the result as toasts.
 */
package com.baijiayun.brtcui.fragment.document;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.router.IRouterBridge;
import com.baijiayun.brtcui.adapter.DocListAdapter;
import com.baijiayun.brtcui.fragment.BaseRouterFragment;
import com.baijiayun.brtcui.model.DocumentUploadModel;
import com.baijiayun.brtcui.model.ShapeSelectModel;
import com.baijiayun.brtcui.utils.Utils;
import com.baijiayun.brtcui.widget.CommonTitlePopupWindow;
import com.baijiayun.brtcui.widget.TextEditFrameLayout;
import com.baijiayun.brtm.BRTMDocumentType;
import com.baijiayun.brtm.IBRTMDocument;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleDocumentListener;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.util.DisplayUtils;

import app.document.listeners.DocumentQuitClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文档 fragment
 */
public class DocumentFragment extends BaseRouterFragment implements
        DocumentContract.View {
    /**
     * 上传文档做标识
     */
    private final static int REQUEST_CODE_OPEN_STATIC_FILE = 10086;
    /**
     * 上传动画PPT做标识
     */
    private final static int REQUEST_CODE_OPEN_ANIM_FILE = 10087;

    /**
     * Request code sent with the storage permission request. When the request is made,
     * checkWriteFilePermission returns false, so the file picker opens only on a later press of an
     * upload item.
     */
    private static final int REQUEST_CODE_PERMISSION_WRITE = 10088;

    private ImageView addWhiteboardIv;
    private ImageView deleteWhiteboardIv;
    private TextView pageTv;
    private LinearLayout selectedColorLl;
    private ImageView topMenuSelectIv;
    private PopupWindow clearTipPopupWindow;
    private PopupWindow erasePopupWindow;
    private PopupWindow lineWidthPopupWindow;
    private PopupWindow colorsPopupWindow;
    private PopupWindow textPopupWindow;
    private PopupWindow shapeSelectPopupWindow;
    /**
     * The highlighted cell of the shape grid. A cell's click handler clears this cell's highlight
     * before taking its place, so only one cell stays highlighted.
     */
    private ImageView currentShape;
    /**
     * Remembers the last shape picked in the grid, so pressing the shape button again applies the
     * same type. It starts as Rect, matching the top-left cell that the grid highlights first.
     */
    private BRTMConstants.ShapeType currentShapeType = BRTMConstants.ShapeType.Rect;
    private ViewGroup whiteboardContainer;
    /**
     * Built once by getSendShapeTextView and reused for every text entry.
     */
    private TextEditFrameLayout textEditFrameLayout;
    //  动画 PPT 触摸模式
    private ImageView animPPTTouchModeIv;
    /**
     * Backing list handed to docListAdapter after each change. It holds entries built from room
     * documents and entries for local files being uploaded.
     */
    private List<DocumentUploadModel> uploadDocList = new ArrayList<>();
    /**
     * Page models of the document now shown. Each switch of currentDocument and each whiteboard
     * page add or delete replaces it.
     */
    private List<BRTMDocModel> currentPageList;
    /**
     * Every document object obtained from the room and initialised. clearDocumentManagerList
     * destroys them, and broadcasts reuse them by document id instead of obtaining a second
     * object.
     */
    private final List<IBRTMDocument> brtmDocumentList = new ArrayList<>();
    private PopupWindow docListPopupWindow;
    private PopupWindow uploadPopupWindow;
    private DocumentPresenter documentPresenter;
    private DocListAdapter docListAdapter;
    private FrameLayout sendTextEditTextContainer;
    /**
     * Formats the timestamp used in saved screenshot file names.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Paint color last chosen from the color card, or -1 when none has been chosen.
     * onCurrentWhiteboardChange applies it again to each newly mounted document.
     */
    private int selectedColor = -1;
    /**
     * The document whose view sits in whiteboardContainer and that every toolbar handler acts on.
     */
    private IBRTMDocument currentDocument;
    private ImageView topMenuDoodleIv;
    private ImageView topMenuEraseIv;
    private ImageView topMenuTextIv;
    private ImageView topMenuShapeIv;
    private ImageView topMenuLaserIv;

    /**
     * Returns true only if the activity is attached and write storage is already granted. When
     * permission is missing, it asks for it and returns false at once, without waiting for the
     * answer.
     */
    private boolean checkWriteFilePermission() {
        if (getActivity() == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_WRITE);
            return false;
        }
    }

    /**
     * Destroys each document in the list before clearing the list, so no document object is left
     * alive after a full refresh or after leaving the room.
     */
    private void clearDocumentManagerList() {
        for (IBRTMDocument brtmDocument : brtmDocumentList) {
            brtmDocument.destroy();
        }
        brtmDocumentList.clear();
    }

    /**
     * Creates the text editor on first use. Its callback gets a map: when "end" is "true", the
     * text shape is finished on the current document and the editor is removed from its container.
     * Otherwise the before and after text of each edit is passed to the document.
     */
    private TextEditFrameLayout getSendShapeTextView() {
        if (textEditFrameLayout == null) {
            textEditFrameLayout = new TextEditFrameLayout(context, map -> {
                if ("true".equals(map.get("end"))) {
                    currentDocument.sendTextComplete();
                    sendTextEditTextContainer.removeAllViews();
                } else {
                    currentDocument.sendText(map.get("beforeText"), map.get("afterText"));
                }
            });
        }
        return textEditFrameLayout;
    }

    /**
     * Maps seek bar progress to a font size through the table. For example, progress 0 gives 12,
     * progress 3 gives 18 and progress 11 gives 80. Any progress outside 0 to 11, such as 12 or
     * -1, falls back to 20.
     */
    private int getTextSize(int progress) {
        int[] textSize = new int[]{12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 40, 80};

        return (progress >= 0 && progress < textSize.length) ? textSize[progress] : 20;
    }

    /**
     * Builds the confirmation dialog for clearing the whole board. It is created on the first
     * clear-all press and reused. The positive button clears every shape of the document that is
     * current when it is pressed, not of the document current when the dialog was built.
     */
    private void initClearTipPopupWindow() {
        clearTipPopupWindow = new CommonTitlePopupWindow.Builder(context)
                .setTitle("提示")
                .setContent("确定要清空全部画板吗？")
                .setNegativeBtn("取消", view12 -> clearTipPopupWindow.dismiss())
                .setPositiveBtn("删除", view1 -> {
                    currentDocument.clearAllShapes();
                    clearTipPopupWindow.dismiss();
                }).setLandScape(true).create();
    }

    /**
     * The null check makes repeated calls do nothing, so the swatch views and their click handlers
     * are created only once per fragment.
     */
    private void initColorsPopupWindow() {
        if (colorsPopupWindow == null) {
            LinearLayout llColors = new LinearLayout(context);
            llColors.setOrientation(LinearLayout.VERTICAL);
            llColors.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_white_board_child_menu));
            llColors.setPadding(Utils.dp2px(context, 10), Utils.dp2px(context, 10), Utils.dp2px(context, 10), Utils.dp2px(context, 10));
            generateColorsView(llColors);
            colorsPopupWindow = new PopupWindow(context);
            colorsPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorsPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorsPopupWindow.setContentView(llColors);
            colorsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            colorsPopupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Builds the eraser submenu with two options whose selected states are kept opposite. The path
     * option drops the current shape selection and returns to eraser mode. The clear-all option
     * opens the confirmation dialog centred over the whiteboard container instead of clearing at
     * once.
     */
    private void initErasePopupWindow() {
        erasePopupWindow = new PopupWindow(context);
        erasePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        erasePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        erasePopupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.white_board_eraser_child_menu, null));
        erasePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        erasePopupWindow.setOutsideTouchable(true);
        ImageView clearPathIv = erasePopupWindow.getContentView().findViewById(R.id.iv_clear_path);
        ImageView clearAllIv = erasePopupWindow.getContentView().findViewById(R.id.iv_clear_all);
        clearPathIv.setSelected(true);
        clearAllIv.setSelected(false);
        clearPathIv.setOnClickListener(view1 -> {
            clearPathIv.setSelected(true);
            clearAllIv.setSelected(false);
            // The current selection is cleared before the mode goes back to erasing.
            currentDocument.clearSelectedShapes();
            currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.EraserMode);
        });
        clearAllIv.setOnClickListener(view12 -> {
            clearPathIv.setSelected(false);
            clearAllIv.setSelected(true);
            if (clearTipPopupWindow == null) {
                initClearTipPopupWindow();
            }
            clearTipPopupWindow.showAtLocation(whiteboardContainer, Gravity.CENTER, 0, 0);
        });
    }

    /**
     * Builds the pen width submenu, with four options mapping to stroke widths 2, 4, 6 and 8. Each
     * option highlights only itself. The menu is created on the first pen press and reused after
     * that.
     */
    private void initLineWidthPopupWindow() {
        lineWidthPopupWindow = new PopupWindow(context);
        lineWidthPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        lineWidthPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        lineWidthPopupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.white_board_pen_child_menu, null));
        lineWidthPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lineWidthPopupWindow.setOutsideTouchable(true);
        ImageView line1Iv = lineWidthPopupWindow.getContentView().findViewById(R.id.iv_line_1);
        ImageView line2Iv = lineWidthPopupWindow.getContentView().findViewById(R.id.iv_line_2);
        ImageView line3Iv = lineWidthPopupWindow.getContentView().findViewById(R.id.iv_line_3);
        ImageView line4Iv = lineWidthPopupWindow.getContentView().findViewById(R.id.iv_line_4);
        line1Iv.setSelected(true);
        // Sets width 2 on the current document so it matches the first option, which is
        // highlighted by default.
        currentDocument.setShapeStrokeWidth(2);
        line1Iv.setOnClickListener(view1 -> {
            currentDocument.setShapeStrokeWidth(2);
            line1Iv.setSelected(true);
            line2Iv.setSelected(false);
            line3Iv.setSelected(false);
            line4Iv.setSelected(false);
        });
        line2Iv.setOnClickListener(view12 -> {
            currentDocument.setShapeStrokeWidth(4);
            line1Iv.setSelected(false);
            line2Iv.setSelected(true);
            line3Iv.setSelected(false);
            line4Iv.setSelected(false);
        });
        line3Iv.setOnClickListener(view13 -> {
            currentDocument.setShapeStrokeWidth(6);
            line1Iv.setSelected(false);
            line2Iv.setSelected(false);
            line3Iv.setSelected(true);
            line4Iv.setSelected(false);
        });
        line4Iv.setOnClickListener(view14 -> {
            currentDocument.setShapeStrokeWidth(8);
            line1Iv.setSelected(false);
            line2Iv.setSelected(false);
            line3Iv.setSelected(false);
            line4Iv.setSelected(true);
        });
    }

    /**
     * Builds a 3 by 3 shape grid: hollow shapes, solid shapes, then lines and arrows. Picking a
     * cell sets that shape type on the current document, copies the cell's icon onto the toolbar
     * shape button and stores the type in currentShapeType.
     */
    private void initShapeSelectPopupWindow() {
        ImageView topShapeIv = getView().findViewById(R.id.iv_shape);
        ShapeSelectModel[][] shapes = new ShapeSelectModel[][]{
                {new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_hollow_square), BRTMConstants.ShapeType.Rect),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_hollow_triangle), BRTMConstants.ShapeType.IsoscelesTriangle),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_hollow_circle), BRTMConstants.ShapeType.Oval)},
                {new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_solid_square), BRTMConstants.ShapeType.RectSolid),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_solid_rectangle), BRTMConstants.ShapeType.IsoscelesTriangleSolid),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_solid_circle), BRTMConstants.ShapeType.OvalSolid)},
                {new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_stright_line), BRTMConstants.ShapeType.StraightLine),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_arrows), BRTMConstants.ShapeType.Arrow),
                        new ShapeSelectModel(ContextCompat.getDrawable(context, R.drawable.ic_double_arrows), BRTMConstants.ShapeType.DoubleArrow)}
        };
        // currentShape is replaced by the grid's top-left cell during the loop below.
        currentShape = new ImageView(context);
        currentShape.setImageDrawable(shapes[0][0].drawable);
        currentShape.setSelected(true);
        LinearLayout llContainer = new LinearLayout(context);
        llContainer.setPadding(Utils.dp2px(context, 20), Utils.dp2px(context, 12), Utils.dp2px(context, 20), Utils.dp2px(context, 12));
        llContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_white_board_child_menu));
        llContainer.setOrientation(LinearLayout.VERTICAL);
        // The bound 3 equals the number of rows in shapes, and each inner loop uses the length of
        // its own row.
        for (int i = 0; i < 3; i++) {
            LinearLayout linearLayout = new LinearLayout(llContainer.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < shapes[i].length; j++) {
                ImageView shapeIv = new ImageView(linearLayout.getContext());
                LinearLayout.LayoutParams shapeLp = new LinearLayout.LayoutParams(Utils.dp2px(context, 36), Utils.dp2px(context, 36));
                // Margins go only between cells. The first cell of a row has no left margin, and
                // the first row has no top margin; for example, the middle cell of the second row
                // gets 20dp left and 10dp top.
                if (j != 0) {
                    shapeLp.leftMargin = Utils.dp2px(context, 20);
                }
                if (i != 0) {
                    shapeLp.topMargin = Utils.dp2px(context, 10);
                }

                // The top-left cell starts highlighted, matching the default Rect in
                // currentShapeType.
                if (i == 0 && j == 0) {
                    currentShape = shapeIv;
                    shapeIv.setSelected(true);
                }
                shapeIv.setLayoutParams(shapeLp);
                ShapeSelectModel shapeSelectModel = shapes[i][j];
                shapeIv.setImageDrawable(shapeSelectModel.drawable);
                // The handler captures its own cell view and model, so each of the nine cells
                // reports its own shape type.
                shapeIv.setOnClickListener(view -> {
                    if (currentShape != null) {
                        currentShape.setSelected(false);
                    }
                    currentShape = shapeIv;
                    shapeIv.setSelected(true);
                    topShapeIv.setImageDrawable(shapeSelectModel.drawable);
                    currentShapeType = shapeSelectModel.shapeType;
                    currentDocument.setShapeType(shapeSelectModel.shapeType);
                });
                linearLayout.addView(shapeIv);
            }
            llContainer.addView(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        shapeSelectPopupWindow = new PopupWindow(context);
        shapeSelectPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        shapeSelectPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        shapeSelectPopupWindow.setContentView(llContainer);
        shapeSelectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shapeSelectPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Builds the text submenu with a size seek bar and bold and italic toggles. The toggles and
     * the size apply to the document that is current when they are changed.
     */
    private void initTextPopupWindow() {
        textPopupWindow = new PopupWindow(context);
        textPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.white_board_text_child_menu, null));
        textPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textPopupWindow.setOutsideTouchable(true);
        SeekBar textSizeBar = textPopupWindow.getContentView().findViewById(R.id.text_size_bar);
        TextView textSizeTv = textPopupWindow.getContentView().findViewById(R.id.tv_text_size);
        ImageView textBoldIv = textPopupWindow.getContentView().findViewById(R.id.iv_bold);
        ImageView textItalicIv = textPopupWindow.getContentView().findViewById(R.id.iv_italic);
        // Only the label is set from the starting progress. The document's text size changes only
        // once the bar moves.
        textSizeTv.setText(String.valueOf(getTextSize(textSizeBar.getProgress())));
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int textSize = seekBar.getProgress();
                textSizeTv.setText(String.valueOf(getTextSize(textSize)));
                // The font size is sent divided by 1000. For example, progress 4 gives size 20,
                // which is sent as 0.02f.
                currentDocument.setPaintTextSize((getTextSize(textSize) / 1000f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each press flips the toggle and sends its new state, so the icon and the document's bold
        // setting stay in step.
        textBoldIv.setOnClickListener(view1 -> {
            textBoldIv.setSelected(!textBoldIv.isSelected());
            currentDocument.setPaintTextBold(textBoldIv.isSelected());
        });
        textItalicIv.setOnClickListener(view12 -> {
            textItalicIv.setSelected(!textItalicIv.isSelected());
            currentDocument.setPaintTextItalic(textItalicIv.isSelected());
        });
    }

    /**
     * Wires the toolbar, paging buttons, whiteboard page add and delete, and the animated-PPT
     * touch toggle, then builds a new presenter and adapter. It runs on every full document list,
     * so listeners are assigned again each time, and the callers expect currentDocument to be set
     * right after.
     */
    private void initWhiteboardView(View contentView) {
        ImageView backIv = contentView.findViewById(R.id.iv_back);
        backIv.setOnClickListener(new DocumentQuitClickListener(this));
        topMenuSelectIv = contentView.findViewById(R.id.iv_select);
        topMenuDoodleIv = contentView.findViewById(R.id.iv_pen);
        topMenuEraseIv = contentView.findViewById(R.id.iv_eraser);
        topMenuTextIv = contentView.findViewById(R.id.iv_text);
        topMenuShapeIv = contentView.findViewById(R.id.iv_shape);
        topMenuLaserIv = contentView.findViewById(R.id.iv_laser_pen);
        RelativeLayout colorSelectRl = contentView.findViewById(R.id.rl_color_select);
        animPPTTouchModeIv = contentView.findViewById(R.id.iv_anim_ppt);
        selectedColorLl = contentView.findViewById(R.id.ll_color_show);
        // One listener serves every toolbar button. It first clears tool highlights (except for
        // the color button), then finishes any text being edited (except for the eraser button),
        // then handles the pressed button.
        View.OnClickListener topMenuClickListener = view -> {
            // The color button leaves the current tool highlighted, because the color applies to
            // that tool.
            if (view.getId() != R.id.rl_color_select) {
                resetTopMenuSelectStatus();
            }
            // Pressing any button other than the eraser commits the pending text shape and removes
            // the editor from the screen.
            if (view.getId() != R.id.iv_eraser) {
                sendTextEditTextContainer.removeAllViews();
                currentDocument.sendTextComplete();
            }
            // The select button sets Normal first, then SelectMode while the button is highlighted
            // after the toggle, or Normal if it is not.
            if (view.getId() == R.id.iv_select) {
                currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.Normal);
                topMenuSelectIv.setSelected(!topMenuSelectIv.isSelected());
                if (topMenuSelectIv.isSelected()) {
                    currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.SelectMode);
                } else {
                    currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.Normal);
                }
            } else if (view.getId() == R.id.iv_pen) {
                topMenuDoodleIv.setSelected(true);
                currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.ShapeMode);
                if (lineWidthPopupWindow == null) {
                    initLineWidthPopupWindow();
                }
                currentDocument.setShapeType(BRTMConstants.ShapeType.Doodle);
                lineWidthPopupWindow.showAsDropDown(topMenuDoodleIv, 0, Utils.dp2px(context, 12));
            } else if (view.getId() == R.id.iv_eraser) {
                topMenuEraseIv.setSelected(true);
                if (erasePopupWindow == null) {
                    initErasePopupWindow();
                }
                erasePopupWindow.showAsDropDown(topMenuEraseIv, 0, Utils.dp2px(context, 12));
                currentDocument.setShapeOperateMode(BRTMConstants.ShapeOperateMode.EraserMode);
            } else if (view.getId() == R.id.iv_text) {
                topMenuTextIv.setSelected(true);
                if (textPopupWindow == null) {
                    initTextPopupWindow();
                }
                textPopupWindow.showAsDropDown(topMenuTextIv, 0, Utils.dp2px(context, 12));
                currentDocument.setShapeType(BRTMConstants.ShapeType.Text);
            }
            // 图形插入
            else if (view.getId() == R.id.iv_shape) {
                topMenuShapeIv.setSelected(true);
                if (shapeSelectPopupWindow == null) {
                    initShapeSelectPopupWindow();
                }
                shapeSelectPopupWindow.showAsDropDown(topMenuShapeIv, 0, Utils.dp2px(context, 12));
                // Each press of the shape button sets the type of the highlighted grid cell, Rect
                // (the top-left cell) until another is picked.
                currentDocument.setShapeType(currentShapeType);
            } else if (view.getId() == R.id.iv_laser_pen) {
                // laser
                topMenuLaserIv.setSelected(true);
                // The laser pen draws with the Point shape type. Its icon is set on the document
                // manager in initView.
                currentDocument.setShapeType(BRTMConstants.ShapeType.Point);
            } else if (view.getId() == R.id.rl_color_select) {
                // 颜色选择
                if (colorsPopupWindow == null) {
                    initColorsPopupWindow();
                }
                // The color card is built on the first press and dropped 12dp below the color
                // button.
                colorsPopupWindow.showAsDropDown(colorSelectRl, 0, Utils.dp2px(context, 12));
            } else if (view.getId() == R.id.iv_ppt_download) {
                try {
                    // Saves a screenshot of all shapes as a JPEG at quality 80, in the app's
                    // external Pictures folder, named "shapes-" plus the timestamp. A null bitmap
                    // shows the failure toast. An IOException is only printed, with no toast.
                    Bitmap bitmap = currentDocument.getScreenshotOfAllShape();
                    if (bitmap != null) {
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shapes-" + simpleDateFormat.format(new Date()) + ".jpg");
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                        Toast.makeText(context, "保存画笔成功 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "保存画笔失败", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        topMenuSelectIv.setOnClickListener(topMenuClickListener);
        topMenuDoodleIv.setOnClickListener(topMenuClickListener);
        topMenuEraseIv.setOnClickListener(topMenuClickListener);
        topMenuTextIv.setOnClickListener(topMenuClickListener);
        topMenuShapeIv.setOnClickListener(topMenuClickListener);
        topMenuLaserIv.setOnClickListener(topMenuClickListener);
        colorSelectRl.setOnClickListener(topMenuClickListener);
        contentView.findViewById(R.id.iv_ppt_download).setOnClickListener(topMenuClickListener);

        ImageView firstPageIv = contentView.findViewById(R.id.iv_first_page);
        // The first and last page buttons both read an index from currentPageList, so they need it
        // to hold at least one entry.
        firstPageIv.setOnClickListener(view -> currentDocument.goToPage(currentPageList.get(0).index));
        ImageView prePageIv = contentView.findViewById(R.id.iv_pre_page);
        // Previous and next step through pages on the document itself, without reading
        // currentPageList.
        prePageIv.setOnClickListener(view -> currentDocument.pageStepBackward());
        ImageView nextPageIv = contentView.findViewById(R.id.iv_next_page);
        nextPageIv.setOnClickListener(view -> currentDocument.pageStepForward());
        ImageView lastPageIv = contentView.findViewById(R.id.iv_last_page);
        lastPageIv.setOnClickListener(view -> currentDocument.goToPage(currentPageList.get(currentPageList.size() - 1).index));
        addWhiteboardIv = contentView.findViewById(R.id.iv_add_page);
        addWhiteboardIv.setOnClickListener(view -> {
            // Pages are always added to the whiteboard document. The button is visible only while
            // the whiteboard is current, and an error is shown as a toast.
            BRTMError error = currentDocument.addPageToDocument(BRTMConstants.WHITEBOARD_DOC_ID);
            if (error != null) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        deleteWhiteboardIv = contentView.findViewById(R.id.iv_delete_page);
        deleteWhiteboardIv.setOnClickListener(view -> {
            // Deletes the page now shown from the whiteboard document. Any error returned is shown
            // as a toast.
            int pageIndex = currentDocument.getCurrentPageIndex();
            BRTMError error = currentDocument.deletePageFromDocument(BRTMConstants.WHITEBOARD_DOC_ID, pageIndex);
            if (error != null) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Flips between DocumentTouchMode and Normal. The button is shown only for animated
        // documents.
        animPPTTouchModeIv.setOnClickListener(v -> {
            animPPTTouchModeIv.setSelected(!animPPTTouchModeIv.isSelected());
            currentDocument.setShapeOperateMode(animPPTTouchModeIv.isSelected() ? BRTMConstants.ShapeOperateMode.DocumentTouchMode : BRTMConstants.ShapeOperateMode.Normal);
        });

        pageTv = contentView.findViewById(R.id.tv_page_number);

        // A list received again replaces the presenter and adapter of the list before, and the
        // document list, if made, shows the new adapter.
        if (documentPresenter != null) {
            documentPresenter.destroy();
            docListAdapter.destroy();
        }
        // The new presenter reports back to this fragment through the DocumentContract.View
        // methods, and the new adapter is given the same presenter.
        documentPresenter = new DocumentPresenter(brtmRoom, this);
        docListAdapter = new DocListAdapter(context, brtmRoom, documentPresenter);
        if (docListPopupWindow != null) {
            ((ListView) docListPopupWindow.getContentView().findViewById(R.id.lv_doc_list)).setAdapter(docListAdapter);
        }
        // The document menu button opens the document list above itself.
        contentView.findViewById(R.id.doc_menu).setOnClickListener(v -> showDocListPopupWindow());
    }

    /**
     * Mounts the current document's view and refreshes everything tied to the document. The page
     * label is 1-based, so index 0 of 5 pages shows "1/5". Add and delete page buttons are shown
     * only for the whiteboard. Scrolling is enabled, tool highlights are cleared, any chosen color
     * is applied again, and the touch-mode button is shown only for animated documents.
     */
    private void onCurrentWhiteboardChange() {
        // 更新容器
        whiteboardContainer.removeAllViews();
        // Old views are removed first, so the container holds exactly one document view at a time.
        whiteboardContainer.addView(currentDocument.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final int currentIndex = currentDocument.getCurrentPageIndex() + 1;
        final int totalPage = currentDocument.getTotalPage();
        pageTv.setText(currentIndex + "/" + totalPage);
        String docId = currentDocument.getDocumentId();
        if (docId.equals(BRTMConstants.WHITEBOARD_DOC_ID)) {
            addWhiteboardIv.setVisibility(View.VISIBLE);
            deleteWhiteboardIv.setVisibility(View.VISIBLE);
        } else {
            addWhiteboardIv.setVisibility(View.GONE);
            deleteWhiteboardIv.setVisibility(View.GONE);
        }
        // 默认允许滚动
        currentDocument.setUserScrollEnable(true);
        resetTopMenuSelectStatus();
        // -1 means no color has been chosen, so the new document keeps its own paint color.
        if (selectedColor != -1) {
            currentDocument.setPaintColor(selectedColor);
        }
        animPPTTouchModeIv.setVisibility(currentDocument.getDocumentType() == BRTMDocumentType.ANIMATED ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a system picker for any openable file. The request code records whether the file is an
     * animated PPT or a static document, and onActivityResult reads it back. If no app can handle
     * the picker, a toast is shown.
     */
    private void openSystemFiles(boolean isAnimPPT) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            if (isAnimPPT) {
                startActivityForResult(intent, REQUEST_CODE_OPEN_ANIM_FILE);
            } else {
                startActivityForResult(intent, REQUEST_CODE_OPEN_STATIC_FILE);
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "亲，木有文件管理器啊-_-!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the highlight of all six tool buttons. The color button and the animated-PPT toggle
     * are not touched.
     */
    private void resetTopMenuSelectStatus() {
        topMenuDoodleIv.setSelected(false);
        topMenuEraseIv.setSelected(false);
        topMenuTextIv.setSelected(false);
        topMenuShapeIv.setSelected(false);
        topMenuLaserIv.setSelected(false);
        topMenuSelectIv.setSelected(false);
    }


    /**
     * Builds the document list popup once as a focusable 96 by 300dp window, and sets its adapter
     * again on every call. showAsDropDown places it below doc_menu by default. The y offset lifts
     * it by 305dp (its 300dp height plus 5dp) plus the button's measured height, so it sits above
     * the button.
     */
    private void showDocListPopupWindow() {
        if (null == docListPopupWindow) {
            docListPopupWindow = new PopupWindow(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_doc_list_content, null);
            docListPopupWindow.setContentView(contentView);
            docListPopupWindow.setBackgroundDrawable(null);
            docListPopupWindow.setWidth(DisplayUtils.dip2px(context, 96f));
            docListPopupWindow.setHeight(DisplayUtils.dip2px(context, 300));
            docListPopupWindow.setFocusable(true);
            // The upload button inside the list opens the upload menu.
            contentView.findViewById(R.id.bt_upload_doc).setOnClickListener(v -> showUploadPopupWindow());
        }
        // The adapter of the list now shown: each document list (and each reopening) makes its own.
        ListView docList = docListPopupWindow.getContentView().findViewById(R.id.lv_doc_list);
        docList.setAdapter(docListAdapter);
        // 防止重复按按钮
        if (!docListPopupWindow.isShowing()) {
            int yOff = -DisplayUtils.dip2px(context, 305);
            yOff -= this.contentView.findViewById(R.id.doc_menu).getMeasuredHeight();
            docListPopupWindow.showAsDropDown(this.contentView.findViewById(R.id.doc_menu), 0, yOff);
        }
    }

    /**
     * Builds the upload menu once as a focusable 272 by 148dp window, placed 277dp left of and
     * 148dp above doc_menu. Both items share one listener: it checks the document count limit,
     * then the storage permission, and only then opens the picker, marking the file as animated
     * when the animated item was pressed.
     */
    private void showUploadPopupWindow() {
        if (null == uploadPopupWindow) {
            uploadPopupWindow = new PopupWindow(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.white_board_upload_doc_menu, null);
            uploadPopupWindow.setContentView(contentView);
            uploadPopupWindow.setBackgroundDrawable(null);
            uploadPopupWindow.setWidth(DisplayUtils.dip2px(context, 272));
            uploadPopupWindow.setHeight(DisplayUtils.dip2px(context, 148));
            uploadPopupWindow.setFocusable(true);

            ViewGroup llStaticItem = contentView.findViewById(R.id.ll_static_item);
            ViewGroup llAnimItem = contentView.findViewById(R.id.ll_anim_item);
            View.OnClickListener listener = view -> {
                // The limit is checked against the adapter's count. With four entries the picker
                // still opens; with five or more it is refused.
                if (docListAdapter.getCount() >= 5) {
                    Toast.makeText(getContext(), "最大上传4个文档", Toast.LENGTH_LONG).show();
                } else {
                    boolean isAnim = false;
                    if (checkWriteFilePermission()) {
                        if (view.getId() == R.id.ll_anim_item) {
                            isAnim = true;
                        }
                        openSystemFiles(isAnim);
                    }
                }
            };
            llStaticItem.setOnClickListener(listener);
            llAnimItem.setOnClickListener(listener);
            // Closing the upload menu also closes the document list behind it.
            uploadPopupWindow.setOnDismissListener(() -> {
                if (null != docListPopupWindow && docListPopupWindow.isShowing()) {
                    docListPopupWindow.dismiss();
                }

            });
        }
        if (!uploadPopupWindow.isShowing()) {
            int xOff = -DisplayUtils.dip2px(context, 277);
            int yOff = -DisplayUtils.dip2px(context, 148);
            uploadPopupWindow.showAsDropDown(this.contentView.findViewById(R.id.doc_menu), xOff, yOff);
        }
    }

    // ============ DocumentContract.View ============

    @Override
    public void cancelUploadDocument(DocumentUploadModel uploadModel) {
        // Removes the model by equals and hands the updated list to the adapter.
        uploadDocList.remove(uploadModel);
        docListAdapter.setDocList(uploadDocList);
    }

    /**
     * Does nothing while no room is set.
     */
    public void disableDocumentService() {
        if (brtmRoom != null) {
            brtmRoom.disableDocumentService();
        }
    }

    public void enableDocumentService() {
        if (brtmRoom != null) {
            brtmRoom.enableDocumentService();
        }
    }

    //生成色卡
    public void generateColorsView(LinearLayout llColors) {
        String[][] array = new String[][]{
                {"#FF000000", "#FF333333", "#FF555555", "#FF7F7F7F", "#FFAAAAAA", "#FFD7D7D7", "#FFF1F1F1", "#FFFFFFFF"},
                {"#FFEE808B", "#FFFACE92", "#FFFFFF83", "#FFCBF883", "#FF86FDFF", "#FF80D4F6", "#FF1795FF", "#FFC27FFF"},
                {"#FFDC0019", "#FFF69A21", "#FFFBFF01", "#FF97F008", "#FF03FDFF", "#FF06A5F0", "#FF0100FC", "#FF8401FF"},
                {"#FFA40015", "#FFB77419", "#FFBEBF01", "#FF72B504", "#FF04BDBF", "#FF057BB1", "#FF0000C0", "#FF480080"},
                {"#FF6F000D", "#FF7D4C12", "#FF808000", "#FF468331", "#FF057E7F", "#FF08516F", "#FF3487B8", "#FF026AA7"}
        };
        for (String[] item : array) {
            LinearLayout linearLayout = new LinearLayout(llColors.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (String colorItem : item) {
                View colorView = new View(llColors.getContext());
                int colorInt = Color.parseColor(colorItem);
                colorView.setBackgroundColor(colorInt);
                colorView.setOnClickListener(v -> {
                    Drawable shapeDrawable = ContextCompat.getDrawable(context, R.drawable.bg_default_shape_color);
                    shapeDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
                    selectedColorLl.setBackground(shapeDrawable);
                    currentDocument.setPaintColor(colorInt);
                    selectedColor = colorInt;
                });
                linearLayout.addView(colorView, Utils.dp2px(context, 32), Utils.dp2px(context, 32));
            }
            llColors.addView(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fragment setup read by the base fragment: no title, landscape, and the fragment_document
     * layout.
     */
    @Override
    public boolean needTitle() {
        return false;
    }

    @Override
    public boolean showWithLandScape() {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_document;
    }

    /**
     * Registers the document listener on the room from the bridge. It also sets the whiteboard
     * background image, an aspect ratio value of 2.0 and FIT_START scaling on the room's document
     * manager.
     */
    @Override
    public void initRoomListener(IRouterBridge routerBridge) {
        IBRTMRoom brtmRoom = routerBridge.getBRTMRoom();
        brtmRoom.setDocumentListener(new BRTMSimpleDocumentListener() {
            @Override
            public void onAllDocumentsReceived(BRTMResRoomDocAllModel roomDocAllModel) {
                initWhiteboardView(contentView);
                clearDocumentManagerList();
                currentDocument = brtmRoom.obtainDocument();
                currentDocument.init(roomDocAllModel.docId);
                brtmDocumentList.add(currentDocument);
                currentPageList = brtmRoom.getDocumentManager().getDocumentList(roomDocAllModel.docId);
                onCurrentWhiteboardChange();

                uploadDocList.clear();
                for (BRTMDocumentModel model : roomDocAllModel.docList) {
                    uploadDocList.add(new DocumentUploadModel(model));
                }
                // docListAdapter here is the one just built by initWhiteboardView.
                docListAdapter.setDocList(uploadDocList);
                // 主动拉取下打开文件信息
                brtmRoom.requestBroadcastMessageCache("open_doc_id");
            }

            @Override
            public void onDocumentAdded(BRTMResRoomDocAddModel roomDocAddModel) {
                for (DocumentUploadModel documentUploadModel : uploadDocList) {
                    if (documentUploadModel.fileName.equals(roomDocAddModel.doc.name)) {
                        uploadDocList.remove(documentUploadModel);
                        break;
                    }
                }
                uploadDocList.add(new DocumentUploadModel(roomDocAddModel.doc));
                docListAdapter.setDocList(uploadDocList);
            }

            @Override
            public void onDocumentDeleted(BRTMResRoomDocDelModel roomDocDelModel) {
                for (DocumentUploadModel documentUploadModel : uploadDocList) {
                    if (roomDocDelModel.docId.equals(documentUploadModel.docId)) {
                        uploadDocList.remove(documentUploadModel);
                        docListAdapter.setDocList(uploadDocList);
                        break;
                    }
                }
                // 当前打开的被删除了，切回白板
                if (currentDocument.getDocumentId().equals(roomDocDelModel.docId)) {
                    currentDocument.destroy();
                    brtmDocumentList.remove(currentDocument);
                    currentDocument = null;
                    for (IBRTMDocument document : brtmDocumentList) {
                        if (document.getDocumentId().equals(BRTMConstants.WHITEBOARD_DOC_ID)) {
                            currentDocument = document;
                            break;
                        }
                    }
                    if (currentDocument == null) {
                        currentDocument = brtmRoom.obtainDocument();
                        currentDocument.init(BRTMConstants.WHITEBOARD_DOC_ID);
                        brtmDocumentList.add(currentDocument);
                    }
                    currentPageList = brtmRoom.getDocumentManager().getDocumentList(currentDocument.getDocumentId());
                    onCurrentWhiteboardChange();
                    currentDocument.goToPage(0);
                }
            }

            @Override
            public void onDocumentListChanged(String docID) {
                pageTv.setText((currentDocument.getCurrentPageIndex() + 1) + "/" + currentDocument.getTotalPage());
            }

            @Override
            public void onDocumentServiceEnable(boolean enable, String reason) {
                if (!enable) {
                    currentDocument = null;
                }
                routerBridge.onDocumentServiceEnable(enable, reason);
            }

            @Override
            public void onDocumentTypeChanged(String docId) {
                // 将当前 view 重新添加至容器
                whiteboardContainer.removeAllViews();
                whiteboardContainer.addView(currentDocument.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onPageSelected(BRTMResRoomPageChangeModel brtmRoomPageChangeModel) {
                pageTv.setText((currentDocument.getCurrentPageIndex() + 1) + "/" + currentDocument.getTotalPage());
            }

            @Override
            public void onSingleTapConfirmed() {
                if (currentDocument.getShapeType() == BRTMConstants.ShapeType.Text) {
                    sendTextEditTextContainer.removeAllViews();
                    sendTextEditTextContainer.addView(getSendShapeTextView().getView());
                }
            }

            @Override
            public void onWhiteboardPageAdded() {
                // The page list is refreshed only while document "0" is current. The first and
                // last page buttons read their indices from currentPageList.
                if (currentDocument != null && currentDocument.getDocumentId().equals(BRTMConstants.WHITEBOARD_DOC_ID)) {
                    currentPageList = brtmRoom.getDocumentManager().getDocumentList(BRTMConstants.WHITEBOARD_DOC_ID);
                }
            }

            @Override
            public void onWhiteboardPageDeleted() {
                if (currentDocument != null && currentDocument.getDocumentId().equals(BRTMConstants.WHITEBOARD_DOC_ID)) {
                    currentPageList = brtmRoom.getDocumentManager().getDocumentList(BRTMConstants.WHITEBOARD_DOC_ID);
                }
            }
        });
        // 设置白板背景及宽高比
        brtmRoom.getDocumentManager().setWhiteboardBackgroundImageUrl("https://img.example/whiteboard/130173910954194b9f695e0798e2aedb/wbv3.png");
        // Sets the whiteboard aspect ratio value to 2.0 on the document manager.
        brtmRoom.getDocumentManager().setWhiteboardAspectRation(2.0f);
        // 按照左上角对齐的方式
        brtmRoom.getDocumentManager().setWhiteboardScaleType(ImageView.ScaleType.FIT_START);
    }

    @Override
    public void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        whiteboardContainer = contentView.findViewById(R.id.whiteboard_view_container);
        sendTextEditTextContainer = contentView.findViewById(R.id.edit_text_container);
        // 设置激光笔图标
        brtmRoom.getDocumentManager().setLaserBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_laser_shape));
    }

    @Override
    public void notifyDocumentList() {
        docListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && (requestCode == REQUEST_CODE_OPEN_STATIC_FILE || requestCode == REQUEST_CODE_OPEN_ANIM_FILE)) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = Utils.getPath(context, uri);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(context, "文件路径不存在", Toast.LENGTH_LONG).show();
                    return;
                }
                DocumentUploadModel documentUploadModel = new DocumentUploadModel(path);
                documentUploadModel.isAnimPPT = requestCode == REQUEST_CODE_OPEN_ANIM_FILE;
                uploadDocList.add(documentUploadModel);
                docListAdapter.setDocList(uploadDocList);
                documentPresenter.uploadDocument(documentUploadModel);
            }
        }
    }

    @Override
    public void onLeaveRoom() {
        super.onLeaveRoom();
        if (documentPresenter != null) {
            documentPresenter.destroy();
        }
        if (docListAdapter != null) {
            docListAdapter.destroy();
        }
        clearDocumentManagerList();
        releasePopupWindow();
    }

    @Override
    public void onReceiveBroadCast(String event, Object msg) {
        if ("open_doc_id".equals(event)) {
            String docId = ((com.google.gson.JsonPrimitive) msg).getAsString();
            if (TextUtils.isEmpty(docId)) {
                return;
            }
            for (IBRTMDocument brtmDocument : brtmDocumentList) {
                if (brtmDocument.getDocumentId().equals(docId)) {
                    currentDocument = brtmDocument;
                    break;
                }
            }
            // If no matching object was found, currentDocument still points at the previous
            // document, so the id check decides whether a new object is needed.
            if (currentDocument == null || !currentDocument.getDocumentId().equals(docId)) {
                if (BRTMUtils.isEmptyList(brtmRoom.getDocumentManager().getDocumentList(docId))) {
                    return;
                }
                currentDocument = brtmRoom.obtainDocument();
                currentDocument.init(docId);
                brtmDocumentList.add(currentDocument);
            }
            currentPageList = brtmRoom.getDocumentManager().getDocumentList(docId);
            onCurrentWhiteboardChange();
        }
    }


    /**
     * Dismisses the six tool popups without setting them to null, so later presses reuse the same
     * windows.
     */
    public void releasePopupWindow() {
        if (lineWidthPopupWindow != null) {
            lineWidthPopupWindow.dismiss();
        }
        if (erasePopupWindow != null) {
            erasePopupWindow.dismiss();
        }
        if (textPopupWindow != null) {
            textPopupWindow.dismiss();
        }
        if (clearTipPopupWindow != null) {
            clearTipPopupWindow.dismiss();
        }
        if (shapeSelectPopupWindow != null) {
            shapeSelectPopupWindow.dismiss();
        }
        if (colorsPopupWindow != null) {
            colorsPopupWindow.dismiss();
        }
    }


    @Override
    public void uploadDocumentFailed(DocumentUploadModel upload, BRTMError error) {
        Toast.makeText(context, upload.fileName + " 上传失败 " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void uploadDocumentSuccess(BRTMDocumentModel documentModel) {
        Toast.makeText(context, documentModel.name + " 上传成功", Toast.LENGTH_LONG).show();
    }
}
