/*
 * Groups two TextViews and one ImageView; it has no methods.
 */
package com.valvalio.mobile.b2bclient;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 手机信息的的view
 */
class PhoneInfoView {
  TextView textName;
  TextView textPrcie;
  ImageView imageV;
}
