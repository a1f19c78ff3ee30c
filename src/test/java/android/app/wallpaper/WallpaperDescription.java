// Stand-in for an Android 16 class that Robolectric's WallpaperManager shadow names and the SDK 35 jar lacks.
package android.app.wallpaper;

/**
 * It has no members, so code can only name the type.
 */
public final class WallpaperDescription {
}
