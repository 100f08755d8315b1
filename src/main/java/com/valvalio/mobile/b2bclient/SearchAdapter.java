/*
 * Supplies the rows of the search history list, one text row per stored term, and reads the
 * ordered history that the search screen saves. The adapter shows the caller's list by reference,
 * so the caller edits that list and then calls notifyDataSetChanged.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	List<String> list;
	Context context;
	private LayoutInflater mInflater = null;
	private LogUtils log=LogUtils.hLog();

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		log.e("notifyDataSetChanged", getCount()+"");
		if (getCount()==0) {
		}
	}

	/**
	 * The history list saved beside the unordered "keywords" set as "keywordList", newest first;
	 * empty when none was saved.
	 */
	static List<String> savedOrder(SharedPreferences prefs) {
		List<String> ordered = new ArrayList<String>();
		try {
			// A missing key parses as an empty array; on malformed JSON the exception is printed
			// and any terms read so far are returned.
			JSONArray array = new JSONArray(prefs.getString("keywordList", "[]"));
			for (int i = 0; i < array.length(); i++) {
				ordered.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ordered;
	}

	SearchAdapter(Context c, List<String> l) {
		list = l;
		context = c;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call instead of reusing convertView, so no state from an
		// earlier row carries over.
		convertView = mInflater.inflate(R.layout.search_listview, null);
		SearchHistoryList searchHistoryList = new SearchHistoryList();
		searchHistoryList.view = (View) convertView.findViewById(R.id.view);
		// The first row hides its separator view.
		if (position == 0) {
			searchHistoryList.view.setVisibility(View.GONE);
		}
		searchHistoryList.clear = (TextView) convertView.findViewById(R.id.clear_histouy);
		searchHistoryList.history = (TextView) convertView.findViewById(R.id.search_list_history);
		searchHistoryList.history.setText(list.get(position).toString());
		return convertView;
	}

}
