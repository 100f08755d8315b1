/*
 * Shows a list of PhoneInfoBean items in a RecyclerView, one inflated row per item with picture,
 * name and price. The first row gets the star badge, the second the hot badge, and the last row
 * hides its more view. Tapping a row first tells the optional listener the row's view and
 * position, then opens WebviewActivity with the item's url. The list passed to the constructor is
 * kept as given, so getItemCount and onBindViewHolder read whatever it holds when the RecyclerView
 * asks.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.object.PhoneInfoBean;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.NumUtils;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {
    private LogUtils log = LogUtils.hLog();
    private LayoutInflater mInflater = null;
    Activity mActivity;
    View view;
    List<PhoneInfoBean> rList;

    /**
     * The inflater comes from context, while activity is what starts the detail screen. A null
     * list is accepted and gives zero rows; a non-null list has each item's url logged once.
     */
    public RecyclerAdapter(Activity activity, List<PhoneInfoBean> ls, Context context) {
        super();
        rList = ls;
        mInflater = LayoutInflater.from(context);
        mActivity = activity;

        if (ls != null) {
            for (int i = 0; i < ls.size(); i++) {
                log.i("qwurl", ls.get(i).url);
            }
        }


    }

    /**
     * Optional and null until setListener is called; without it a tap still opens the detail
     * screen.
     */
    private OnRecyclerViewItemClickListener listener;


    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root's layout attributes in recycler_list are not
        // applied against the RecyclerView.
        View v = mInflater.inflate(R.layout.recycler_list, null);

        return new ItemViewHolder(v);
    }

    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final PhoneInfoBean item = rList.get(position);
        // Only row 0 shows star and only row 1 shows hot. Every branch sets both views because
        // recycled holders keep the visibility from the row they showed before.
        if (position == 0) {
            holder.star.setVisibility(View.VISIBLE);
            holder.hot.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.star.setVisibility(View.GONE);
            holder.hot.setVisibility(View.VISIBLE);
        } else {
            holder.star.setVisibility(View.GONE);
            holder.hot.setVisibility(View.GONE);
        }

        // With 5 items, position 4 sets more to INVISIBLE, which keeps its space, and positions 0
        // to 3 show it. Both branches are needed because holders are recycled.
        if (position == getItemCount() - 1) {
            holder.more.setVisibility(View.INVISIBLE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
        }

        log.i("item.picUrl", item.picUrl);
        ImageLoaderUtils.displayImage(item.picUrl, holder.img, true);

        holder.nameType.setText(item.itemName.toString());
        // The price text is the currency string resource followed by the formatted sale price.
        holder.price.setText((B2BApplication.getContext().
                getString(R.string.yuan))
                + NumUtils.formatFloatNumber(item.skuSalePrice));

        // Each bind replaces the holder's click listener, so a tap uses this bind's item and
        // position, not those of the row the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener!= null) {
                    listener.onClick(holder.itemView, position);
                }
                Intent it = new Intent();
                it.setClass(mActivity, WebviewActivity.class);
                // While items exist, the detail screen gets a fixed title and the item's url; at a
                // count of 0 both extras are empty strings.
                if (getItemCount() != 0) {
                    it.putExtra("title", "商品详情");
                    it.putExtra("url", item.url);
                } else {
                    it.putExtra("title", "");
                    it.putExtra("url", "");
                }


                mActivity.startActivity(it);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is requested.
        if (rList != null) {
            return rList.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the six row views once per inflated row, so binding does no view searches.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView nameType;
        TextView price;
        TextView star;
        TextView hot;
        TextView more;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.recy_Image);
            nameType = (TextView) itemView.findViewById(R.id.recy_name_type);
            price = (TextView) itemView.findViewById(R.id.recy_price);
            star = (TextView) itemView.findViewById(R.id.recy_star);
            hot = (TextView) itemView.findViewById(R.id.recy_hot);
            more = (TextView) itemView.findViewById(R.id.qw_s);
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView textViewName;

        TextView textViewPrice;
    }

    /**
     * Gets the tapped row's view and the position it had when it was bound.
     */
    interface OnRecyclerViewItemClickListener{
        void onClick(View view,int position);
    }

}
