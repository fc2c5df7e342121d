/*
 * Glide request listener for an attachment thumbnail that hides the holder's placeholder icon once
 * the image arrives and changes nothing on failure.
 */
package app.ui;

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
     * Returning false leaves Glide's own failure handling in place, and the placeholder icon stays
     * visible.
     */
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    /**
     * Once the thumbnail's drawable is ready, the attachment's placeholder icon is hidden.
     */
    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        this.holder.placeholderIcon.setVisibility(View.GONE);
        // False lets Glide still set the drawable on its target.
        return false;
    }
}
