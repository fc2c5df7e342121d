package tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the picture at the given url (through Glide, so the app's HTTP client) and shows it in the
 * image view; a picture that fails to load leaves the view empty.
 */
public final class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
    public final ImageView imageView;

    public ImageLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected final Drawable doInBackground(String... urls) {
        try {
            return Glide.with(imageView.getContext().getApplicationContext()).load(urls[0]).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Drawable drawable) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
