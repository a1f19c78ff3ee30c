package com.jaltalio.apps1.BendicionesDeSabado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
static Gallery107695 start() {
return Robolectric.buildActivity(Gallery107695.class).setup().get();
}

/** Runs the main looper until the view shows an image, as the background loads finish. */
static Bitmap awaitImage(ImageView view) throws InterruptedException {
for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
Thread.sleep(10);
shadowOf(Looper.getMainLooper()).idle();
}
return ((BitmapDrawable) view.getDrawable()).getBitmap();
}

static ImageView thumbnail(Gallery107695 gallery, int position) {
return (ImageView) gallery.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
}

@Test
public void startShowsTitledToolbarAndGrid() {
Gallery107695 gallery = start();
assertEquals("Galería", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle().toString());
// 320x470 screen: thumbnails at most 106 wide, so 4 columns of 80.
assertEquals(4, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
assertEquals(4, gallery.recyclerView.getChildCount());
assertEquals(80, thumbnail(gallery, 0).getLayoutParams().width);
assertNotNull(gallery.findViewById(R.id.contentAdLayout));
}

@Test
public void thumbnailLoadsItsAssetThenComesFromCache() throws Exception {
Gallery107695 gallery = start();
ImageView second = thumbnail(gallery, 1);
assertEquals(0xFF388E3C, awaitImage(second).getPixel(32, 32), 0x0A0A0A);
RecyclerView.ViewHolder holder = gallery.adapter.createViewHolder(gallery.recyclerView, 0);
gallery.adapter.bindViewHolder(holder, 1);
ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
assertSame(second.getDrawable(), rebound.getDrawable());
assertNull(rebound.getTag());
}
}
