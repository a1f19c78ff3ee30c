package com.jaltalio.apps1.BendicionesDeSabado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
static final String PROVIDER = "content://com.jaltalio.apps1.BendicionesDeSabado.provider.FileAssetProvider/";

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

static void assertColor(int rgb, Bitmap bitmap) {
int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
for (int shift = 0; shift < 24; shift += 8) {
assertEquals(rgb >> shift & 0xFF, pixel >> shift & 0xFF, 6);
}
}

static ImageView thumbnail(Gallery107695 gallery, int position) {
return (ImageView) gallery.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
}

@Test
public void startShowsTitledToolbarAndGrid() {
Gallery107695 gallery = start();
Toolbar toolbar = gallery.findViewById(R.id.toolbar);
assertEquals("Galería", toolbar.getTitle().toString());
assertNull(toolbar.getNavigationIcon());
// 320x470 screen: thumbnails at most 106 wide, so 4 columns of 80.
assertEquals(4, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
assertEquals(4, gallery.recyclerView.getChildCount());
assertEquals(80, thumbnail(gallery, 0).getLayoutParams().width);
assertNotNull(gallery.findViewById(R.id.contentAdLayout));
}

@Test
public void tapOpensThatPhotoAndUpReturns() throws Exception {
Gallery107695 gallery = start();
((View) thumbnail(gallery, 1).getParent()).performClick();
Intent open = shadowOf(gallery).getNextStartedActivity();
assertEquals(Gallery107695_Content.class.getName(), open.getComponent().getClassName());
assertEquals(1, open.getIntExtra("index_position", -1));
assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
Gallery107695_Content content = Robolectric.buildActivity(Gallery107695_Content.class, open).setup().get();
assertColor(0x388E3C, awaitImage((ImageView) content.findViewById(R.id.photo)));
assertNotNull(((Toolbar) content.findViewById(R.id.toolbar)).getNavigationIcon());
shadowOf(content).clickMenuItem(android.R.id.home);
assertEquals(Gallery107695.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
assertTrue(content.isFinishing());
}

static AlertDialog longPress(Gallery107695 gallery, int position) {
((View) thumbnail(gallery, position).getParent()).performLongClick();
return ShadowAlertDialog.getLatestAlertDialog();
}

@Test
public void shareSendsTheProvidersUriForThePhoto() throws Exception {
Gallery107695 gallery = start();
AlertDialog menu = longPress(gallery, 2);
assertEquals("Foto", shadowOf(menu).getTitle().toString());
assertEquals("Poner como fondo de pantalla", menu.getListView().getAdapter().getItem(0).toString());
shadowOf(menu).clickOnItem(1);
Intent chooser = shadowOf(gallery).getNextStartedActivity();
assertEquals("Compartir con", chooser.getStringExtra(Intent.EXTRA_TITLE));
Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
assertEquals(Intent.ACTION_SEND, send.getAction());
assertEquals("image/jpeg", send.getType());
Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
assertEquals(PROVIDER + "Gallery107695/gallery_0/foto_3.jpg", stream.toString());
assertArrayEquals(read(gallery.getAssets().open("Gallery107695/gallery_0/foto_3.jpg")),
read(gallery.getContentResolver().openInputStream(stream)));
}

@Test(expected = FileNotFoundException.class)
public void providerRefusesAnUnknownAsset() throws Exception {
start().getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery107695/gallery_0/nada.jpg"));
}

static byte[] read(InputStream in) throws IOException {
ByteArrayOutputStream out = new ByteArrayOutputStream();
byte[] buffer = new byte[8192];
for (int n; (n = in.read(buffer)) != -1; ) {
out.write(buffer, 0, n);
}
in.close();
return out.toByteArray();
}

@Test
public void thumbnailLoadsItsAssetThenComesFromCache() throws Exception {
Gallery107695 gallery = start();
ImageView second = thumbnail(gallery, 1);
assertColor(0x388E3C, awaitImage(second));
RecyclerView.ViewHolder holder = gallery.adapter.createViewHolder(gallery.recyclerView, 0);
gallery.adapter.bindViewHolder(holder, 1);
ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
assertSame(second.getDrawable(), rebound.getDrawable());
assertNull(rebound.getTag());
}
}
