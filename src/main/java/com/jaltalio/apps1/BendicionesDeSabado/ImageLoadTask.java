/*
 * The caller tags the view with the locator before executing the task; if the view is tagged again
 * in the meantime, it ignores the stale result, although the image is still cached.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Loads an asset image off the main thread into the cache, then into the view if it still waits for it. */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
private final ImageView view;
private final String locator;

public ImageLoadTask(ImageView view, String locator) {
this.view = view;
this.locator = locator;
}

@Override
protected BitmapDrawable doInBackground(Void... params) {
Resources resources = view.getResources();
try (InputStream in = resources.getAssets().open(locator)) {
// Bytes that don't decode give a null bitmap, which is still wrapped and cached.
BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
ImageCache.getInstance(view.getContext()).put(locator, drawable);
return drawable;
} catch (IOException e) {
// A missing asset caches nothing and leaves the view unchanged.
return null;
}
}

@Override
protected void onPostExecute(BitmapDrawable drawable) {
if (drawable != null && locator.equals(view.getTag())) {
view.setImageDrawable(drawable);
}
}
}
