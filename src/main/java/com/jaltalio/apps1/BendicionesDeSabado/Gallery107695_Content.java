/*
 * After the base set-up, this builds the asset locator from the intent's index, tags the view with
 * it and asks ImageCache, which either returns a cached image at once or starts an ImageLoadTask
 * that fills the view later.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** One photo of the gallery, the one at the extra "index_position". */
public class Gallery107695_Content extends AndromoActivity {
@Override
protected void setContentView() {
setContentView(R.layout.photo_content);
}

@Override
protected String getActivityTitleForAnalytics() {
return getString(R.string.Gallery107695_activity_title);
}

@Override
protected boolean isDetailActivity() {
return true;
}

@Override
protected boolean isParentReachable() {
return new AndromoActivity.ParentResolver().isReachable(this, "material");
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
return "Photo Content";
}

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setToolbarTitle(R.string.Gallery107695_activity_title);
String[] filenames = getResources().getStringArray(R.array.Gallery107695_photo_files);
// A missing extra means index 0, and an index beyond the array throws. Index 2 with the entry
// foto_3.jpg gives Gallery107695/gallery_0/foto_3.jpg.
String locator = "Gallery107695/" + "gallery_" + "0" + "/" + filenames[getIntent().getIntExtra("index_position", 0)];
ImageView photo = findViewById(R.id.photo);
// The tag is set before the load starts, so the task shows its result only while the tag still
// matches.
photo.setTag(locator);
BitmapDrawable drawable = ImageCache.getInstance(this).get(locator, new ImageLoadTask(photo, locator));
if (drawable != null) {
photo.setImageDrawable(drawable);
}
}
}
