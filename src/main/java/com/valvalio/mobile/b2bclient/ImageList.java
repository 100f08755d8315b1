/*
 * Bare holder for a single TextView reference, with no logic.
 */
package com.valvalio.mobile.b2bclient;

import android.widget.TextView;

class ImageList {
	public ImageList() {
	}

	TextView mName;
}
