/*
 * Holds the views of one history row while getView fills it.
 */
package com.valvalio.mobile.b2bclient;

import android.view.View;
import android.widget.TextView;

class SearchHistoryList {
	View view;
	TextView clear, history;
}
