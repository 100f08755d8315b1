/*
 * getItemOffsets reserves size pixels under each row, and onDraw paints a rectangle of the chosen
 * color into that gap. The values come from dimension and color resources through the Builder,
 * which is the only way to construct it.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line under each row, inset by the padding on both sides.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
	private final int size;
	private final int padding;
	private final Paint paint = new Paint();

	private DividerDecoration(int size, int padding, int color) {
		this.size = size;
		this.padding = padding;
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is set, so the first row gets no line above it.
		outRect.set(0, 0, 0, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Spans the list's inner width less padding on each side, and runs from the row's
			// bottom down size pixels.
			c.drawRect(parent.getPaddingLeft() + padding, child.getBottom(),
					parent.getWidth() - parent.getPaddingRight() - padding, child.getBottom() + size, paint);
		}
	}

	public static class Builder {
		private final Context context;
		private int size;
		private int padding;
		/**
		 * Any value left unset stays 0: no gap, no inset and a fully transparent color.
		 */
		private int color;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder sizeResId(int id) {
			size = context.getResources().getDimensionPixelSize(id);
			return this;
		}

		public Builder paddingResId(int id) {
			padding = context.getResources().getDimensionPixelSize(id);
			return this;
		}

		public Builder colorResId(int id) {
			color = context.getResources().getColor(id);
			return this;
		}

		public DividerDecoration build() {
			return new DividerDecoration(size, padding, color);
		}
	}
}
