/*
 * Finds the launcher activity through the package manager instead of naming it, so the image shows
 * the screen the app opens on; that activity must be Gallery107695, or the cast fails.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app's launcher activity, lets the thumbnails load and writes the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen {
@Test
public void start() throws Exception {
Context context = RuntimeEnvironment.getApplication();
Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
Gallery107695 gallery = (Gallery107695) Robolectric.buildActivity(launcher, launch).setup().get();
// Waits for every item; thumbnail throws for items that are not laid out, so all of them must fit
// on the first screen.
for (int i = 0; i < gallery.adapter.getItemCount(); i++) {
GalleryTest.awaitImage(GalleryTest.thumbnail(gallery, i));
}
View screen = gallery.getWindow().getDecorView();
Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
// The NATIVE graphics mode is what makes this draw real pixels.
screen.draw(new Canvas(bitmap));
try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
// Quality 100 is ignored for lossless PNG, and the relative path needs a target directory in the
// working directory.
bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
}
}
}
