/*
 * A process-wide singleton: readers call get, and ImageLoadTask stores its results with put from
 * its background thread.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's decoded images by asset locator, kept while memory allows. */
public final class ImageCache {
private static ImageCache instance;
/**
 * There is no sizeOf override, so 32 counts entries, and the least recently used entry is evicted
 * first.
 */
private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);

public static synchronized ImageCache getInstance(Context context) {
if (instance == null) {
instance = new ImageCache();
}
return instance;
}

/** The cached image, or null after starting the task that loads it. */
public BitmapDrawable get(String locator, ImageLoadTask loadTask) {
BitmapDrawable drawable = cache.get(locator);
if (drawable == null) {
// An AsyncTask can run only once, so every call must pass a fresh task.
loadTask.execute();
}
return drawable;
}

void put(String locator, BitmapDrawable drawable) {
cache.put(locator, drawable);
}
}
