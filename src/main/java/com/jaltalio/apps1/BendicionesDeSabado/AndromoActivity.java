/*
 * Subclasses answer the abstract questions, and onCreate uses them in a fixed order: the layout
 * comes first, since the toolbar is looked up in it, then the action bar, then a posted call to
 * onDelayedAdLoad. Up goes through ParentResolver, which picks the parent class from the
 * subclass's list of names.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: shows the subclass's layout, its toolbar with Up to the parent named
 * in getParentClassNamesArray(), and loads the ad once the screen is up.
 */
public abstract class AndromoActivity extends AppCompatActivity {
private final ParentResolver parentResolver = new ParentResolver();

protected abstract void setContentView();

protected abstract String getActivityTitleForAnalytics();

protected abstract boolean isDetailActivity();

protected abstract boolean isParentReachable();

public abstract String[] getParentClassNamesArray();

protected abstract boolean isToolbarEnabled();

protected abstract boolean getHandleCustomWindowColor();

protected abstract String getActivityTypeForAnalytics();

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView();
if (isToolbarEnabled()) {
setSupportActionBar(findViewById(R.id.toolbar));
getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
}
// Posting defers the hook until the current main-thread message of start-up has finished; it does
// nothing unless a subclass overrides it.
getWindow().getDecorView().post(new Runnable() {
@Override
public void run() {
onDelayedAdLoad();
}
});
}

protected void setToolbarTitle(int titleId) {
setTitle(titleId);
}

public void onDelayedAdLoad() {
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
Class<?> parent = parentResolver.resolve(this);
if (item.getItemId() == android.R.id.home && parent != null) {
// CLEAR_TOP returns to an existing parent instance and drops the screens above it; finish then
// removes this one.
Navigator.navigate(this, new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
finish();
return true;
}
return super.onOptionsItemSelected(item);
}

public static class ParentResolver {
/** The first class named as the activity's parent that loads and is not the activity itself. */
Class<?> resolve(AndromoActivity activity) {
// Names are tried in array order; one that fails to load, or that names this activity's own class,
// is skipped, so Up never reopens the same screen.
for (String name : activity.getParentClassNamesArray()) {
try {
Class<?> parent = Class.forName(name);
if (parent != activity.getClass()) {
return parent;
}
} catch (ClassNotFoundException e) {
}
}
return null;
}

public boolean isReachable(AndromoActivity activity, String style) {
return resolve(activity) != null;
}
}
}
