/*
 * Matches the device model exactly, case-sensitively, against a single name.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.os.Build;

public final class PlatformCheck {
/** The first Kindle Fire's system lets apps set no wallpaper. */
public static boolean isWallpaperDisabled() {
return "Kindle Fire".equals(Build.MODEL);
}
}
