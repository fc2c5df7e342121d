package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ImageLoadListener implements e2.f_2 {
    public final AttachmentViewHolder holder;

    public ImageLoadListener(AttachmentViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void j(q1.a0_2 target) {
    }

    /**
     * Once i receives the drawable, the attachment's image view is hidden.
     */
    @Override
    public final void i(Object res) {
        Drawable drawable = (Drawable) res;
        this.holder.image.setVisibility(View.GONE);
    }
}
