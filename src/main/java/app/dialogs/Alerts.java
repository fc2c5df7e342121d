package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.galtafen.app.GaltafenApp;

/**
 * Shows a message with an OK button, one at a time, through GaltafenApp.showErrorDialog.
 */
public final class Alerts {

  private static final String SUPPORT_EMAIL = "support@app.example";

  private Alerts() {
  }

  public static void show(Context context, String title, String message) {
    GaltafenApp.instance.showErrorDialog(context, title, message);
  }

  /**
   * Opens an email to support (settings' "support"); without an email app it shows the address.
   */
  public static void openSupport(Context context) {
    try {
      context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL)));
    } catch (ActivityNotFoundException e) {
      show(context, "Support", "Please email " + SUPPORT_EMAIL + ".");
    }
  }

}
