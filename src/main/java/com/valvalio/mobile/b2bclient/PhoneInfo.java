/*
 * Holds a single LinearLayout reference and has no behaviour.
 */
package com.valvalio.mobile.b2bclient;

import android.widget.LinearLayout;

class PhoneInfo {
  LinearLayout linearLayout;
}
