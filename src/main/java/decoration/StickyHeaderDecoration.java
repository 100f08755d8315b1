/*
 * One header TextView is inflated once and reused. Each use sets its letter, then measures it and
 * lays it out at the list's width. getItemOffsets leaves room above a group's first row, and
 * onDrawOver paints the headers over the rows.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.R;

import data.ProvinceAdapter;

/**
 * A letter header above the first row of each group; the header of the top group stays at the
 * top of the list until the next group's header pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
	private final ProvinceAdapter adapter;
	private TextView header;

	public StickyHeaderDecoration(ProvinceAdapter adapter) {
		this.adapter = adapter;
	}

	private boolean startsGroup(int position) {
		return position == 0 || adapter.getLetter(position) != adapter.getLetter(position - 1);
	}

	private TextView header(RecyclerView parent, int position) {
		if (header == null) {
			header = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.province_header, parent, false);
		}
		header.setText(String.valueOf(adapter.getLetter(position)));
		header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		return header;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Rows whose position is not yet known get no offset.
		outRect.set(0, position != RecyclerView.NO_POSITION && startsGroup(position)
				? header(parent, position).getMeasuredHeight() : 0, 0, 0);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int top = Integer.MAX_VALUE;
		// Walks from bottom to top, so that by the time the first visible row is reached, top
		// holds the header position of the nearest group start below it.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			if (i == 0) {
				// the top group's header, pushed up by the next one
				View h = header(parent, position);
				// With 40-pixel headers and the next group's first row at 60, top is 20, so this
				// header is drawn at -20 and is half pushed out; when no group starts below, it
				// sits at 0.
				draw(c, h, Math.min(0, top - h.getHeight()));
			} else if (startsGroup(position)) {
				View h = header(parent, position);
				top = child.getTop() - h.getHeight();
				draw(c, h, top);
			}
		}
	}

	private void draw(Canvas c, View h, int top) {
		c.save();
		c.translate(0, top);
		h.draw(c);
		c.restore();
	}
}
