/*
 * A callback that is handed a photo's position for the implementer to open.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

public interface PhotoClickListener {
void openContent(int position);
}
