package layout;

import android.view.ViewTreeObserver;

import app.reveal.FabRevealController;

/**
 * The app's merged global layout listener; kind picks the owner. Kind 4: after each layout pass,
 * FabRevealController records where the floating button's centre is.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Object owner;
    public final int kind;

    public LayoutListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 4:
                ((FabRevealController) owner).saveCenter();
                break;
            case 6: {
                // ThreadContentFragment: once the keyboard has been closed, an empty reply box gives
                // up its focus, so the composer folds back into the reply options.
                app.inbox.ThreadContentFragment fragment = (app.inbox.ThreadContentFragment) owner;
                android.graphics.Rect visible = new android.graphics.Rect();
                fragment.rootLayout.getWindowVisibleDisplayFrame(visible);
                int screenHeight = fragment.rootLayout.getRootView().getHeight();
                boolean keyboardShown = screenHeight - visible.height() > screenHeight / 4;
                if (!keyboardShown && fragment.messageInput.hasFocus() && fragment.messageInput.length() == 0) {
                    fragment.rootLayout.requestFocus();
                }
                break;
            }
        }
    }
}
