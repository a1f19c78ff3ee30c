/*
 * Returns the id of the first child of the window's content frame, which is the root of the layout
 * passed to setContentView.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.app.Activity;
import android.view.ViewGroup;

public final class IdResolver {
/** The id of the root of the activity's layout, -1 when it has none. */
public static int resolve(Activity activity) {
return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getId();
}
}
