// Stand-in for the ad service, which is not part of this app: it places no ad.
package com.jaltalio.apps1.BendicionesDeSabado;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
public static void loadInto(Activity activity, LinearLayout adLayout) {
}
}
