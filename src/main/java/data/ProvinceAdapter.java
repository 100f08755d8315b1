package data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.R;

import java.util.List;

/**
 * Rows of provinces, sorted by pinyin; a tap marks one chosen.
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.Holder> {
	private final LayoutInflater inflater;
	private final List<ProvinceItem> items;
	private final int chosenColor;
	private int selected = -1;

	public ProvinceAdapter(Context context, List<ProvinceItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.chosenColor = context.getResources().getColor(R.color.color_click);
	}

	/** The code of the chosen province, or null while none is chosen. */
	public String getSelectedMchtId() {
		return selected < 0 ? null : items.get(selected).code;
	}

	/** The name of the chosen province, or null while none is chosen. */
	public String getSelectedProvince() {
		return selected < 0 ? null : items.get(selected).name;
	}

	/** The first row whose pinyin starts with the letter, or -1. */
	public int getPositionForLetter(char letter) {
		for (int i = 0; i < items.size(); i++) {
			if (getLetter(i) == letter) {
				return i;
			}
		}
		return -1;
	}

	/** The letter of the row's group, for the sticky headers. */
	public char getLetter(int position) {
		return items.get(position).pinyin.charAt(0);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.province_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		String name = items.get(position).name;
		holder.name.setText(name.length() > 4 ? "重庆" : name);
		holder.name.setBackgroundColor(position == selected ? chosenColor : 0xFFFFFFFF);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int old = selected;
				selected = holder.getAdapterPosition();
				if (old >= 0) {
					notifyItemChanged(old);
				}
				notifyItemChanged(selected);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;

		Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.province_name);
		}
	}
}
