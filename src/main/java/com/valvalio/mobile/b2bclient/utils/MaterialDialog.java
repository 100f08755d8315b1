/*
 * Wraps a title-less Dialog whose layout holds a content slot and two text buttons. The
 * constructor inflates the layout once and keeps the three views. The setters return this so calls
 * can chain, and show and dismiss pass straight to the dialog.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.R;

/**
 * A dialog that shows the content view given over a row of up to two buttons.
 */
public class MaterialDialog {
	private final Dialog dialog;
	private final ViewGroup content;
	private final TextView positive;
	private final TextView negative;

	public MaterialDialog(Context context) {
		dialog = new Dialog(context);
		// Window features must be requested before the content is set, so this has to come before
		// setContentView below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.material_dialog, null);
		content = (ViewGroup) root.findViewById(R.id.material_dialog_content);
		positive = (TextView) root.findViewById(R.id.material_dialog_positive);
		negative = (TextView) root.findViewById(R.id.material_dialog_negative);
		dialog.setContentView(root);
	}

	public MaterialDialog setContentView(View view) {
		// Clears the slot first, so a second call replaces the earlier view rather than stacking
		// under it.
		content.removeAllViews();
		content.addView(view);
		return this;
	}

	public MaterialDialog setPositiveButton(int textId, View.OnClickListener listener) {
		return setButton(positive, textId, listener);
	}

	public MaterialDialog setNegativeButton(int textId, View.OnClickListener listener) {
		return setButton(negative, textId, listener);
	}

	private MaterialDialog setButton(TextView button, int textId, View.OnClickListener listener) {
		button.setText(textId);
		// Only the given listener runs on a tap; nothing here closes the dialog, so the listener
		// must call dismiss itself.
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
