package com.valvalio.mobile.b2bclient;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 手机信息的的view
 */
class PhoneInfoView1 {
  /**
   * Same fields as PhoneInfoView: view references only, no behavior.
   */
  TextView textName;
  TextView textPrcie;
  ImageView imageV;
}
