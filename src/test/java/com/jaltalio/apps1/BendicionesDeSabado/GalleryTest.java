/*
 * Robolectric tests that drive the gallery and photo screens the way a user would: they tap or
 * long-press a thumbnail's item view, pick from the dialog, then check the recorded intents,
 * files, broadcasts, toasts and pixels. Image loads finish on AsyncTask threads and post back to
 * the paused main looper, so awaitImage idles the looper until a drawable arrives. Screen reuses
 * the static helpers.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
/**
 * The authority is the provider's class name, and whatever follows the slash is the asset path.
 */
static final String PROVIDER = "content://com.jaltalio.apps1.BendicionesDeSabado.provider.FileAssetProvider/";

@Before
public void emptyImageCache() {
// The cache outlives a test; each starts with nothing loaded, as the app does.
ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
}

static Gallery107695 start() {
// setup() runs the lifecycle through resume and makes the window visible, so the RecyclerView has
// already laid out its first items.
return Robolectric.buildActivity(Gallery107695.class).setup().get();
}

/** Runs the main looper until the view shows an image, as the background loads finish. */
static Bitmap awaitImage(ImageView view) throws InterruptedException {
// Up to 500 rounds of 10 ms: the sleep lets the background load finish, and idle runs the result
// it posted. If the view is still empty after that, getBitmap is called on null and the test
// fails.
for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
Thread.sleep(10);
shadowOf(Looper.getMainLooper()).idle();
}
return ((BitmapDrawable) view.getDrawable()).getBitmap();
}

static void assertColor(int rgb, Bitmap bitmap) {
// Samples the centre pixel and compares blue, green and red in turn, each within 6 to allow for
// JPEG error; alpha is not checked. For 0x388E3C the values are 3C = 60, 8E = 142 and 38 = 56.
int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
for (int shift = 0; shift < 24; shift += 8) {
assertEquals(rgb >> shift & 0xFF, pixel >> shift & 0xFF, 6);
}
}

static ImageView thumbnail(Gallery107695 gallery, int position) {
// findViewByPosition gives null for positions that are not laid out, so only on-screen items can
// be fetched.
return gallery.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
}

@Test
public void startShowsTitledToolbarAndGrid() {
Gallery107695 gallery = start();
Toolbar toolbar = gallery.findViewById(R.id.toolbar);
assertEquals("Galería", toolbar.getTitle().toString());
// No Up icon means Up is disabled on this screen.
assertNull(toolbar.getNavigationIcon());
// 320x470 screen: thumbnails at most 106 wide, so 4 columns of 80.
assertEquals(4, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
assertEquals(4, gallery.recyclerView.getChildCount());
assertEquals(80, thumbnail(gallery, 0).getLayoutParams().width);
// 2 px is the decoration's half gap at this screen's density.
assertEquals(2, gallery.layoutManager.getLeftDecorationWidth(gallery.recyclerView.getChildAt(1)));
assertNotNull(gallery.findViewById(R.id.contentAdLayout));
}

@Test
public void tapOpensThatPhotoAndUpReturns() throws Exception {
Gallery107695 gallery = start();
((View) thumbnail(gallery, 1).getParent()).performClick();
// Robolectric records started activities instead of launching them, so the photo screen is built
// from this intent by hand.
Intent open = shadowOf(gallery).getNextStartedActivity();
assertEquals(Gallery107695_Content.class.getName(), open.getComponent().getClassName());
assertEquals(1, open.getIntExtra("index_position", -1));
assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
Gallery107695_Content content = Robolectric.buildActivity(Gallery107695_Content.class, open).setup().get();
// Waits for the background load, then checks the centre colour of the opened photo.
assertColor(0x388E3C, awaitImage(content.findViewById(R.id.photo)));
assertNotNull(((Toolbar) content.findViewById(R.id.toolbar)).getNavigationIcon());
// Up from the photo screen must start the gallery and finish itself.
shadowOf(content).clickMenuItem(android.R.id.home);
assertEquals(Gallery107695.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
assertTrue(content.isFinishing());
}

static AlertDialog longPress(Gallery107695 gallery, int position) {
((View) thumbnail(gallery, position).getParent()).performLongClick();
// The menu from the long press is the latest AlertDialog; item 0 sets the wallpaper and item 1
// shares.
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
// Position 2 maps to foto_3.jpg under the gallery's asset folder.
assertEquals(PROVIDER + "Gallery107695/gallery_0/foto_3.jpg", stream.toString());
// Reading through the content resolver must give the asset's exact bytes, which exercises
// openAssetFile end to end.
assertArrayEquals(asset(gallery, "foto_3.jpg"),
read(gallery.getContentResolver().openInputStream(stream)));
}

@Test(expected = FileNotFoundException.class)
public void providerRefusesAnUnknownAsset() throws Exception {
// The provider turns the error for the missing asset into a FileNotFoundException.
start().getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery107695/gallery_0/nada.jpg"));
}

static byte[] read(InputStream in) throws IOException {
ByteArrayOutputStream out = new ByteArrayOutputStream();
byte[] buffer = new byte[8192];
// Copies 8 KB at a time until read returns -1, then closes the stream.
for (int n; (n = in.read(buffer)) != -1; ) {
out.write(buffer, 0, n);
}
in.close();
return out.toByteArray();
}

static byte[] asset(Gallery107695 gallery, String name) throws IOException {
return read(gallery.getAssets().open("Gallery107695/gallery_0/" + name));
}

static File saved(String name) {
return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bendiciones de Sábado/" + name);
}

@Test
public void grantedWallpaperIsSavedAndOfferedToSetAs() throws Exception {
Gallery107695 gallery = start();
shadowOf(longPress(gallery, 0)).clickOnItem(0);
// Choosing item 0 without the permission must first request WRITE_EXTERNAL_STORAGE.
ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
shadowOf(gallery.getApplication()).grantPermissions(WRITE);
// Robolectric does not answer the request, so the test grants the permission and delivers the
// result itself.
gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
// The asset for position 0, foto_1.jpg, must be saved byte for byte.
assertArrayEquals(asset(gallery, "foto_1.jpg"), read(new FileInputStream(saved("wallpaper.jpg"))));
assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(gallery.getApplication()).getBroadcastIntents().get(0).getAction());
Intent chooser = shadowOf(gallery).getNextStartedActivity();
assertEquals("Usar como", chooser.getStringExtra(Intent.EXTRA_TITLE));
Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
// Set-as gets a MediaStore URI, not the provider's.
assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
// With the permission now held, the save happens at once, and since wallpaper.jpg already exists
// the next file is wallpaper1.jpg.
shadowOf(longPress(gallery, 0)).clickOnItem(0);
assertTrue(saved("wallpaper1.jpg").exists());
}

@Test
public void refusedPermissionSavesAndSetsNothing() {
Gallery107695 gallery = start();
// When a rationale is due, choosing item 0 shows the explanation dialog before any request is
// made.
shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
shadowOf(longPress(gallery, 0)).clickOnItem(0);
android.support.v7.app.AlertDialog why = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
assertEquals(gallery.getString(R.string.file_save_permission_request), ((TextView) why.findViewById(android.R.id.message)).getText().toString());
why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
// Declining the explanation must request nothing.
assertNull(shadowOf(gallery).getLastRequestedPermission());
shadowOf(longPress(gallery, 0)).clickOnItem(0);
((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
// The looper is idled so that the request triggered by the positive button has run.
shadowOf(Looper.getMainLooper()).idle();
ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
// Cleared so that only what the denied result starts can show up in the check that follows.
shadowOf(gallery).clearNextStartedActivities();
gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
assertFalse(saved("wallpaper.jpg").exists());
assertNull(shadowOf(gallery).getNextStartedActivity());
}

@Test
public void withNoSetAsAppTheFallbackOrADirectSetIsUsed() {
Gallery107695 gallery = start();
shadowOf(gallery.getApplication()).grantPermissions(WRITE);
// With checkActivities on, Robolectric throws ActivityNotFoundException for intents that no
// registered activity resolves, so set-as finds no app.
shadowOf(gallery.getApplication()).checkActivities(true);
ComponentName picker = new ComponentName(gallery, "Picker");
shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(picker);
IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
filter.addCategory(Intent.CATEGORY_DEFAULT);
// A Picker activity with the DEFAULT category makes ACTION_SET_WALLPAPER resolvable.
shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(picker, filter);
shadowOf(longPress(gallery, 3)).clickOnItem(0);
// With no set-as app, the fallback picker is started.
assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
// Before KitKat there is no fallback picker: the photo is set directly.
gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
shadowOf(Looper.getMainLooper()).idle();
// A wallpaper change after only starting the picker shows no toast.
assertEquals(0, ShadowToast.shownToastCount());
AlertDialog menu = longPress(gallery, 3);
int sdk = Build.VERSION.SDK_INT;
// Below KitKat isFallbackAvailable is false; the real level is restored in finally so that later
// tests see it.
ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
try {
shadowOf(menu).clickOnItem(0);
} finally {
ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
}
// Nothing is started, and the bitmap reached WallpaperManager directly.
assertNull(shadowOf(gallery).getNextStartedActivity());
assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
// Two change broadcasts after one direct set still give a single toast.
gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
shadowOf(Looper.getMainLooper()).idle();
assertEquals(1, ShadowToast.shownToastCount());
assertEquals("Fondo de pantalla listo", ShadowToast.getTextOfLatestToast());
}

@Test
public void thumbnailLoadsItsAssetThenComesFromCache() throws Exception {
Gallery107695 gallery = start();
ImageView second = thumbnail(gallery, 1);
assertColor(0x388E3C, awaitImage(second));
// A fresh holder bound to position 1 must take the same drawable from the cache at once; its tag
// stays null, so a cache hit doesn't tag the view.
RecyclerView.ViewHolder holder = gallery.adapter.createViewHolder(gallery.recyclerView, 0);
gallery.adapter.bindViewHolder(holder, 1);
ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
assertSame(second.getDrawable(), rebound.getDrawable());
assertNull(rebound.getTag());
}
}
