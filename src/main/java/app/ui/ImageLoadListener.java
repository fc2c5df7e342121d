package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener implements RequestListener {
    public final AttachmentViewHolder holder;

    public ImageLoadListener(AttachmentViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Does nothing.
     */
    @Override
    public final boolean onLoadFailed(GlideException target, Object model, Target t, boolean isFirstResource) {
        return false;
    }

    /**
     * Once the thumbnail's drawable is ready, the attachment's placeholder icon is hidden.
     */
    @Override
    public final boolean onResourceReady(Object res, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) res;
        this.holder.placeholderIcon.setVisibility(View.GONE);
        return false;
    }
}
