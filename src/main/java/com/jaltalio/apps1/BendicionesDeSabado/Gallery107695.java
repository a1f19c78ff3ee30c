/*
 * Shows the gallery's bundled asset images as a grid of thumbnails. Tapping one opens a detail
 * screen, and a long-press menu offers to set it as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and attaches PhotoAdapter, whose view holders report taps through
 * openContent. The holders also build the context menu whose group ids (1 wallpaper, 3 share)
 * onContextItemSelected dispatches on. Setting a wallpaper either copies the asset to the public
 * Pictures folder and offers it through an attach-data chooser, or streams it straight into
 * WallpaperManager. The wallpaperPending flag links that direct path to WallpaperReceiver, which
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery107695 extends AndromoActivity implements PhotoClickListener {
/**
 * Request code that onRequestPermissionsResult matches to resume a wallpaper action once storage
 * write access is granted.
 */
private static final int FILE_SAVE_PERMISSION_REQUEST = 2;

PhotoAdapter adapter;
private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
/**
 * Set just before a direct WallpaperManager write and cleared when that write fails or when
 * WallpaperReceiver sees the next change; the chooser path in attachImage never sets it, so it
 * gets no success toast.
 */
private boolean wallpaperPending = false;
/**
 * Static, so PhotoViewHolder reads it too when deciding whether to attach a context menu at all.
 */
private static boolean wallpaperEnabled = !PlatformCheck.isWallpaperDisabled();
private static boolean shareEnabled = true;
/**
 * Keeps the long-pressed position across the asynchronous permission request so
 * onRequestPermissionsResult can continue with the same image.
 */
private int pendingPosition;
/**
 * Read by the rationale dialog's listener as the code for its permission request; it is set to
 * FILE_SAVE_PERMISSION_REQUEST just before that dialog can appear.
 */
int permissionRequestCode;
/**
 * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
 */
int layoutId = -1;
private static AndromoActivity.ParentResolver parentHelper = new AndromoActivity.ParentResolver();
private int lastPosition = -1;
private int thumbnailWidth = 0;
private int columnCount = 0;
/**
 * 0 gives a vertical list, 1 gives a grid with item spacing, and any other value falls back to the
 * list.
 */
private int layoutType = 1;
protected RecyclerView recyclerView;
protected RecyclerView.LayoutManager layoutManager;

@Override
protected void setContentView() {
setContentView(R.layout.photo_index_main);
}

@Override
protected String getActivityTitleForAnalytics() {
return getString(R.string.Gallery107695_activity_title);
}

@Override
protected boolean isDetailActivity() {
return false;
}

@Override
protected boolean isParentReachable() {
return parentHelper.isReachable(this, "material");
}

@Override
public String[] getParentClassNamesArray() {
return getResources().getStringArray(R.array.activity_000_classes);
}

@Override
protected boolean isToolbarEnabled() {
return true;
}

@Override
protected boolean getHandleCustomWindowColor() {
return false;
}

@Override
protected String getActivityTypeForAnalytics() {
return "Photo Index";
}

@Override
public void openContent(int position) {
try {
Class content = Class.forName("com.jaltalio.apps1.BendicionesDeSabado.Gallery107695_Content");
Intent intent = new Intent(this, content);
intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
intent.putExtra("index_position", position);
Navigator.navigate(this, intent);
} catch (ClassNotFoundException e) {
}
}

private Uri saveImage(int position, boolean wallpaper) {
Uri saved = null;
String fileUri;
String assetPath = getAssetPath(position);
if (assetPath != "") {
Uri assetUri = Uri.parse(assetPath);
if (assetUri != null) {
String originalFilename = assetUri.getLastPathSegment();
// Extension keeps its leading dot, so "gallery_0/rose.png" gives ".png".
String extension = originalFilename.substring(originalFilename.lastIndexOf("."));
if (wallpaper) {
if (originalFilename == null || "".equals(originalFilename)) {
originalFilename = "wallpaper";
extension = ".jpg";
} else {
extension = originalFilename.substring(originalFilename.lastIndexOf("."));
originalFilename = "wallpaper";
}
} else {
if (originalFilename == null || "".equals(originalFilename)) {
originalFilename = "image";
extension = ".jpg";
}
}
File pictures;
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bendiciones de Sábado");
} else {
// getExternalStoragePublicDirectory() not available below API level 8
pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bendiciones de Sábado");
}
// The mkdirs result is not checked; if the folder cannot be made, the copy below fails with an
// IOException and null is returned.
if (!pictures.exists()) {
pictures.mkdirs();
}
String picturesPath = pictures.getAbsolutePath();
if (picturesPath != null) {
fileUri = uniqueFileName(picturesPath, originalFilename, extension);
} else {
fileUri = null;
}
File localFile = null;
if (fileUri != null) {
saved = Uri.parse(fileUri);
if (saved != null) {
// This assumes the URI is file URI. Must adjust if the URI is generated from another source.
localFile = new File(saved.getPath());
}
}
if (localFile != null) {
try {
// openFd throws for assets stored compressed in the package, which lands in the catch below and
// yields null.
AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
copyAsset(afd, localFile);
// The scan runs asynchronously; getMediaStoreUri covers a row that is not there yet by inserting
// one itself.
Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saved);
sendBroadcast(mediaScanIntent);
} catch (IOException e) {
e.printStackTrace();
// A failed copy leaves no image to offer.
saved = null;
}
}
}
}
return saved;
}

/**
 * Finds the MediaStore image row whose DATA column equals the file's absolute path and builds a
 * content Uri from its _ID. If there is no row but the file exists, it inserts a row holding just
 * the path and returns the insert's Uri; otherwise it returns null. The cursor is closed in
 * finally on every return path.
 */
private static Uri getMediaStoreUri(Context context, File file) {
String path = file.getAbsolutePath();
Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
try {
if (cursor != null && cursor.moveToFirst()) {
int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
} else if (file.exists()) {
ContentValues values = new ContentValues();
values.put(MediaStore.Images.ImageColumns.DATA, path);
return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
}
return null;
} finally {
if (cursor != null) {
cursor.close();
}
}
}

private static String uniqueFileName(String directory, String startName, String trailName) {
String path;
File file;
int i = 0;
path = startName + trailName;
file = new File(directory, path);
while (file.exists()) {
i++;
path = startName + i + trailName;
file = new File(directory, path);
}
return "file://" + directory + File.separator + path;
}

/**
 * Writes the descriptor's contents into targetFile; FileOutputStream creates the file or truncates
 * an existing one.
 */
private static void copyAsset(AssetFileDescriptor afd, File targetFile) throws IOException {
InputStream inputStream = null;
OutputStream outputStream = null;
try {
// Copies in 8 KB chunks. Both streams are closed in finally, and the exception is rethrown so
// saveImage skips the media scan and returns no URI.
byte[] buffer = new byte[8192];
inputStream = new BufferedInputStream(afd.createInputStream());
outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
int bytesRead;
while ((bytesRead = inputStream.read(buffer)) != -1) {
outputStream.write(buffer, 0, bytesRead);
}
} catch (IOException e) {
e.printStackTrace();
throw e;
} finally {
try {
if (inputStream != null) {
inputStream.close();
}
if (outputStream != null) {
outputStream.close();
}
} catch (IOException e) {
e.printStackTrace();
throw e;
}
}
}

/**
 * Builds "Gallery107695/gallery_0/<name>" from the photo_files entry at position, or returns ""
 * for an empty entry. The position must be within that array, which is indexed in step with the
 * photo_index_files array that the adapter uses for thumbnails.
 */
private String getAssetPath(int position) {
String assetPath = "";

String[] filenames = getResources().getStringArray(R.array.Gallery107695_photo_files);
if (filenames[position] != "") {
assetPath = "Gallery107695/" + "gallery_" + "0" + "/" + filenames[position];
}
return assetPath;
}

/**
 * Does nothing unless wallpaper use is enabled. On API 9 or later, or when WallpaperHelper prefers
 * a chooser, it hands off to attachImage; otherwise it streams the asset straight into
 * WallpaperManager.
 */
private void setWallpaper(int position) {
String assetPath;

if (wallpaperEnabled) {
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
attachImage(position);
} else {
assetPath = getAssetPath(position);
if (assetPath != "") {
try {
// Raised before setStream so that a change broadcast arriving during the call is recognised as
// this app's own.
wallpaperPending = true;
InputStream inputStream = getResources().getAssets().open(assetPath);
WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
try {
wallpaperManager.setStream(inputStream);
} finally {
// Closes the asset stream in finally even when setStream throws.
inputStream.close();
}
getActivityTitleForAnalytics();
} catch (IOException e) {
wallpaperPending = false;
Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
}
}
}
}
}

/**
 * Saves a "wallpaper" copy of the image and resolves its MediaStore Uri. It then offers that Uri
 * through an ACTION_ATTACH_DATA chooser with read and write grants. If the copy or the lookup
 * yields no Uri, nothing happens.
 */
private void attachImage(int position) {
String assetPath = null;
Uri saved;
Uri mediaStoreUri;

if (wallpaperEnabled) {
assetPath = getAssetPath(position);
if (assetPath != "") {
saved = saveImage(position, wallpaperEnabled);
mediaStoreUri = saved != null ? getMediaStoreUri(this, new File(saved.getPath())) : null;
if (mediaStoreUri != null) {
Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
intent.setDataAndType(mediaStoreUri, "image/*");
intent.putExtra("mimeType", "image/*");
intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
// NEW_TASK lets the chooser start in its own task.
chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
getActivityTitleForAnalytics();
try {
startActivity(chooser);
} catch (ActivityNotFoundException e) {
// When no activity takes the attach intent, WallpaperHelper's fallback is used if it has one, and
// only otherwise is the wallpaper written directly.
if (WallpaperHelper.isFallbackAvailable()) {
WallpaperHelper.openFallback(this);
return;
} else {
// No activity can take the image, so set it as wallpaper directly
try {
if (assetPath != "") {
try {
wallpaperPending = true;
InputStream inputStream = getResources().getAssets().open(assetPath);
WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
try {
wallpaperManager.setStream(inputStream);
} finally {
inputStream.close();
}
getActivityTitleForAnalytics();
} catch (IOException ee) {
wallpaperPending = false;
Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
}
}
} catch (NullPointerException npe) {
}
}
}
}
}
}
}

@Override
public boolean onContextItemSelected(MenuItem item) {
int itemId = item.getItemId();
if (itemId != RecyclerView.NO_POSITION) {
switch (item.getGroupId()) {
case 2:
break;
case 1:
if (wallpaperEnabled) {
permissionRequestCode = FILE_SAVE_PERMISSION_REQUEST;
pendingPosition = itemId;
// Without write permission, the code shows either a rationale dialog or a direct request, then
// breaks before setWallpaper. The action then resumes in onRequestPermissionsResult; with
// permission already held, it runs at once.
if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
!= PackageManager.PERMISSION_GRANTED) {
// Ask for write permission if we don't have it
if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
// Helpful note that we need the permission
String message = getString(R.string.file_save_permission_request);
DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
@Override
public final void onClick(DialogInterface dialog, int which) {
// Only the OK button requests the permission; Cancel just closes the dialog and the long-pressed
// image is left unused.
if (which == DialogInterface.BUTTON_POSITIVE) {
ActivityCompat.requestPermissions(Gallery107695.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
permissionRequestCode);
}
}
};
new AlertDialog.Builder(this)
.setMessage(message)
.setPositiveButton(android.R.string.ok, listener)
.setNegativeButton(android.R.string.cancel, listener)
.create()
.show();
} else {
ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
FILE_SAVE_PERMISSION_REQUEST);
}
break;
}
setWallpaper(pendingPosition);
}
break;
case 3:
if (shareEnabled) {
Intent shareIntent = null;
if (shareEnabled) {
shareIntent = new Intent(Intent.ACTION_SEND);
shareIntent.setType("image/jpeg");
String assetPath = getAssetPath(itemId);
if (assetPath != "") {
// Shares a content Uri served by FileAssetProvider that carries the asset path, so the image is
// sent without first being copied to storage.
shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jaltalio.apps1.BendicionesDeSabado.provider.FileAssetProvider/" + assetPath));
shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
} else {
shareIntent = null;
}
}
// The intent is null when the position has no asset, and then nothing is started.
if (shareIntent != null) {
startActivity(shareIntent);
}
}
break;
default:
return super.onContextItemSelected(item);
}
return true;
} else {
return super.onContextItemSelected(item);
}
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
return super.onOptionsItemSelected(item);
}

/**
 * Supplies one square thumbnail per entry of the photo_index_files array, all loaded from the same
 * gallery_0 asset folder that getAssetPath uses.
 */
public static final class PhotoAdapter
extends RecyclerView.Adapter {
private final LayoutInflater inflater;
private PhotoClickListener listener;
private ImageCache imageCache = null;
private int thumbWidth;
Resources resources;
int fileListResId = R.array.Gallery107695_photo_index_files;
String[] fileNames;


public PhotoAdapter(Context context, int thumbWidth, PhotoClickListener listener) {
inflater = LayoutInflater.from(context);
imageCache = ImageCache.getInstance(context);
resources = context.getResources();
fileNames = resources.getStringArray(fileListResId);
this.thumbWidth = thumbWidth;
this.listener = listener;
}

@Override
public final int getItemCount() {
return fileNames.length;
}

@Override
public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
ImageLoadTask loadTask;
if (photoViewHolder != null) {
if (photoViewHolder.thumbnail != null) {
String relativeLocator = "Gallery107695/" + "gallery_" + "0" + "/" + fileNames[position];
loadTask = new ImageLoadTask(photoViewHolder.thumbnail, relativeLocator);
photoViewHolder.thumbnail.setTag(relativeLocator);
BitmapDrawable drawable = imageCache.get(relativeLocator, loadTask);
if (drawable != null) {
photoViewHolder.thumbnail.setImageDrawable(drawable);
photoViewHolder.thumbnail.setTag(null);
}
}
}
}

@Override
public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
return new PhotoViewHolder(itemView, thumbWidth, listener);
}

public static final class PhotoViewHolder
extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
ImageView thumbnail = null;
private PhotoClickListener listener;

public PhotoViewHolder(View itemView, int thumbWidth, PhotoClickListener listener) {
super(itemView);
this.listener = listener;
itemView.setOnClickListener(this);
if (wallpaperEnabled || shareEnabled) {
itemView.setOnCreateContextMenuListener(this);
}
thumbnail = itemView.findViewById(R.id.thumbnail);
if (thumbnail != null) {
thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
}
}

@Override
public final void onClick(View view) {
if (listener != null) {
int position = getAdapterPosition();
listener.openContent(position);
}
}

@Override
public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
int position = getAdapterPosition();
menu.setHeaderTitle(R.string.photo_context_menu_title);
if (wallpaperEnabled) {
menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
}
if (shareEnabled) {
menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
}
}
}
}

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
// Registered here and unregistered in onDestroy, so wallpaper change broadcasts reach
// WallpaperReceiver for the activity's whole life.
registerReceiver(wallpaperReceiver, wallpaperFilter);
if (layoutId == -1) {
layoutId = IdResolver.resolve(this);
}

setToolbarTitle(R.string.Gallery107695_activity_title);

recyclerView = findViewById(R.id.recycler);
if (recyclerView != null) {
WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
Display display = wm.getDefaultDisplay();
// Worked example: a 1000x1800 display gives min(333, 600) = 333, then 1000 / 333 = 3 columns.
// Since 3 < 3.003 this rounds up to 4, and the width becomes 1000 / 4 = 250. On a 1080x1920
// display it stays at 3 columns of 360.
thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
columnCount = display.getWidth() / thumbnailWidth;
if (columnCount < (double) display.getWidth() / thumbnailWidth) {
columnCount++;
}
thumbnailWidth = display.getWidth() / columnCount;
// Use this setting to improve performance if you know that changes in content do not change the
// layout size of the RecyclerView
recyclerView.setHasFixedSize(true);
switch (layoutType) {
case 0:
layoutManager = new LinearLayoutManager(this);
break;
case 1:
layoutManager = new GridLayoutManager(this, columnCount);
break;
default:
layoutManager = new LinearLayoutManager(this);
break;
}
recyclerView.setLayoutManager(layoutManager);
adapter = new PhotoAdapter(this, thumbnailWidth, this);
// The spacing decoration is only added for the grid layout.
if (layoutType == 1) {
recyclerView.addItemDecoration(
new ItemSpacingDecoration(this, 4.0F));
}
recyclerView.setAdapter(adapter);
}
// The same load is repeated in onDelayedAdLoad.
AdHelper.loadInto(this, findViewById(R.id.contentAdLayout));
}

@Override
public void onStart() {
super.onStart();
}

@Override
public void onResume() {
super.onResume();
}

@Override
public void onBackPressed() {
super.onBackPressed();
}

@Override
public void onStop() {
super.onStop();
}

@Override
public void onPause() {
super.onPause();
}

@Override
public void onDelayedAdLoad() {
super.onDelayedAdLoad();
AdHelper.loadInto(this, findViewById(R.id.contentAdLayout));
}

@Override
public void onDestroy() {
super.onDestroy();

unregisterReceiver(wallpaperReceiver);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
return super.onCreateOptionsMenu(menu);
}

@Override
public void onRequestPermissionsResult(int requestCode,
                                       String permissions[], int[] grantResults) {
// A grant resumes the wallpaper action for pendingPosition; a denial ends it silently. Other
// request codes go to the superclass.
switch (requestCode) {
case FILE_SAVE_PERMISSION_REQUEST: {
// If request is cancelled, the result arrays are empty.
if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
// permission was granted
setWallpaper(pendingPosition);
}
return;
}
default:
super.onRequestPermissionsResult(requestCode, permissions, grantResults);
}
}

/**
 * Shows the success toast only while wallpaperPending is set and clears the flag, so wallpaper
 * changes made by other apps or through the chooser are ignored.
 */
final class WallpaperReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
if (wallpaperPending) {
// A wallpaper change after our own request means it was set
Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
wallpaperPending = false;
}
}
}
}
