/*
 * Builds the sign-in address by appending its path to ServerUrl's base address.
 */
package app.api;

import android.net.Uri;

import config.ServerUrl;

public final class Endpoints {

  private Endpoints() {
  }

  public static Uri signInUri() {
    return Uri.withAppendedPath(ServerUrl.baseUri(), "api/session/signin");
  }

}
