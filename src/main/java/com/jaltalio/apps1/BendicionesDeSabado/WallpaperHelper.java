/*
 * Decides from the running SDK level how a wallpaper can be set, and opens the system picker.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperHelper {
/** Below Eclair there is no WallpaperManager to set the image directly. */
public static boolean isChooserPreferred() {
return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
}

/** From KitKat on the platform has a wallpaper picker of its own. */
public static boolean isFallbackAvailable() {
return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}

public static void openFallback(Activity activity) {
// There is no check here: when no activity handles this action, startActivity throws
// ActivityNotFoundException.
activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
}
}
