/*
 * Divides its height into 26 equal cells, draws one letter per cell, and maps a touch's y to a
 * cell. The touched index keeps a slide within one cell from reporting the same letter again.
 */
package com.valvalio.mobile.b2bclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of the letters A to Z. Touching or sliding over a letter reports it; lifting
 * the finger reports that the choice is cleared.
 */
public class QuickIndexBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public interface OnLetterChangeListener {
		void onLetterChange(String letter);

		void onLetterCleared();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangeListener listener;
	private int touched = -1;

	public QuickIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.listener = listener;
	}

	private float cellHeight() {
		return (float) getHeight() / LETTERS.length();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellHeight();
		// Uses the smaller of 80% of a cell's height and 80% of the width, so the letters fit a
		// narrow or short bar.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// With a height of 520, each cell is 20 tall and y=45 gives index 2, "C"; a y at
				// or beyond the bottom gives 26 or more and is ignored.
				int index = (int) (event.getY() / cellHeight());
				if (index != touched && index >= 0 && index < LETTERS.length()) {
					touched = index;
					if (listener != null) {
						listener.onLetterChange(LETTERS.substring(index, index + 1));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touched = -1;
				if (listener != null) {
					listener.onLetterCleared();
				}
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
