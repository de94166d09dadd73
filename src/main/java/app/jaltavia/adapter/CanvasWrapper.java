/*
 * Stands in for a BRTCCanvas until a real one exists: init gives it an empty FrameLayout that
 * fills its parent and is centered, and setMirror, setRenderMode and setZOrderMediaOverlay record
 * their values and forward them once a delegate is present. setDelegateCanvas then replays the
 * recorded mirror, render mode and z-order onto the new delegate, so settings made before and
 * after the swap both reach it.
 */
package app.jaltavia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class CanvasWrapper extends BRTCCanvas {

  public BRTCCanvas delegate = null;
  /**
   * Defaults to false, which is what a delegate receives if setZOrderMediaOverlay was never
   * called.
   */
  public boolean pendingZOrder = false;

  /**
   * The argument must be non-null, since it is used at once to replay the stored settings.
   */
  public void setDelegateCanvas(BRTCCanvas delegateCanvas) {
    delegate = delegateCanvas;

    delegate.setMirror(horizontalMirror, verticalMirror);
    delegate.setRenderMode(renderMode);
    delegate.setZOrderMediaOverlay(pendingZOrder);
  }

  public CanvasWrapper(Context context) {
    super(context);
  }

  @Override
  public void init() {
    view = new FrameLayout(context);

    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);
    view.setLayoutParams(param);
  }

  @Override
  public void setMirror(boolean horizontalMirror, boolean verticalMirror) {
    this.horizontalMirror = horizontalMirror;
    this.verticalMirror = verticalMirror;

    if (delegate != null) {
      delegate.setMirror(horizontalMirror, verticalMirror);
    }
  }

  @Override
  public void setRenderMode(Constant.BRTCVideoRenderMode renderMode) {
    this.renderMode = renderMode;

    if (delegate != null) {
      delegate.setRenderMode(renderMode);
    }
  }

  /**
   * The value is kept locally, so a later delegate swap replays the last one set.
   */
  @Override
  public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    this.pendingZOrder = isMediaOverlay;
    if (delegate != null) {
      delegate.setZOrderMediaOverlay(isMediaOverlay);
    }
  }
}
