/*
 * Sends the app's activity starts through one call to startActivity.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {
public static void navigate(Activity activity, Intent intent) {
activity.startActivity(intent);
}
}
