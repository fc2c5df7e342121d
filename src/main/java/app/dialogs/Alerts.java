package app.dialogs;

import android.content.Context;

import org.galtafen.app.GaltafenApp;

/**
 * Shows a message with an OK button, one at a time, through GaltafenApp.showErrorDialog.
 */
public final class Alerts {

  private Alerts() {
  }

  public static void show(Context context, String title, String message) {
    GaltafenApp.instance.showErrorDialog(context, title, message);
  }

  /**
   * Opens an email to support (settings' "support"), with the app's version in the subject.
   */
  public static void openSupport(Context context) {
    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
        android.net.Uri.parse("mailto:support@service.example"));
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support request (version 3.8.0)");
    try {
      context.startActivity(intent);
    } catch (android.content.ActivityNotFoundException e) {
      show(context, "Support", "Please email support@service.example.");
    }
  }

}
