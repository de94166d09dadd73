/*
 * Retries loading a static PPT page bitmap with Glide while rotating through the adapter's backup
 * picture hosts. Each run moves the view holder to the next host, then, if under the retry limit,
 * counts the retry and loads that host's CDN URL into the same target.
 */
package app.room.callbacks;

import android.graphics.Bitmap;

import com.baijiayun.brtm.BRTMStaticPPTAdapter;
import com.baijiayun.brtm.WhiteboardView;
import com.baijiayun.brtm.util.BRTMUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public final class StaticPPTRetryRunnable implements Runnable {
    public final BRTMStaticPPTAdapter adapter;
    public final Target<Bitmap> target;
    public final BRTMStaticPPTAdapter.StaticPPTViewHolder viewHolder;
    public final WhiteboardView imageView;
    public final String url;

    public StaticPPTRetryRunnable(BRTMStaticPPTAdapter adapter, Target<Bitmap> target, BRTMStaticPPTAdapter.StaticPPTViewHolder viewHolder, WhiteboardView imageView, String url) {
        this.adapter = adapter;
        this.target = target;
        this.viewHolder = viewHolder;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public final void run() {
        if (!BRTMUtils.isEmptyList(adapter.backupPicHost)) {
            // The index wraps around, e.g. with 3 hosts it goes 0, 1, 2, 0.
            viewHolder.backupPicHostIndex = (viewHolder.backupPicHostIndex + 1) % adapter.backupPicHost.size();
        }
        // The limit is at least 3 and grows with the host count, e.g. 5 hosts allow 5 retries;
        // once reached, nothing more is loaded.
        if (viewHolder.retryCount < Math.max(3, adapter.backupPicHost.size())) {
            viewHolder.retryCount++;
            // A retry is still counted when the context is no longer valid, even though no load
            // starts.
            if (BRTMUtils.checkContextValid(imageView.getContext())) {
                Glide.with(imageView.getContext())
                        .asBitmap()
                        .load(adapter.generateCDNUrl(url, viewHolder.backupPicHostIndex)).into(target);
            }
        }
    }
}
