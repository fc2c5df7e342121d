/*
 * Content frame that gives a window delegate the first chance at key events, and closes the
 * options panel when a press lands outside its bounds by more than 5 pixels.
 */
package app.locale;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ContentFrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

public final class DispatchFrameLayout extends ContentFrameLayout {
    public final WindowDelegate owner;

    public DispatchFrameLayout(WindowDelegate delegate, ContextThemeWrapper context) {
        super(context, null);
        this.owner = delegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Short-circuit: the normal view dispatch runs only when the delegate did not consume the
        // key.
        return this.owner.dispatchKey(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean outside = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Example: in a 100×50 view, a press at x = 106 or y = -6 counts as outside, while x =
            // 105 or y = -5 stays inside.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                outside = true;
            }
            // a touch outside the content closes the first panel
            if (outside) {
                this.owner.closePanel(this.owner.panelAt(Window.FEATURE_OPTIONS_PANEL), true);
                // Returning true intercepts the gesture, so child views never receive it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        // Resolves the resource through AppCompatResources so vector and themed drawables load on
        // older API levels.
        setBackgroundDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }
}
