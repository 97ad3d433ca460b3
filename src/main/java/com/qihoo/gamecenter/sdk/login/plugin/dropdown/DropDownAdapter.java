/*
 * Backs a drop-down list of strings. setItems replaces the list and the selection. getView binds
 * each string, the current selection and the select listener onto a recycled DropDownItemView
 * built with the adapter's mode. removeItem and setSelectedItem change that state and call
 * notifyDataSetChanged so the list redraws.
 */
package com.qihoo.gamecenter.sdk.login.plugin.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public final class DropDownAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;
	private String selectedItem;
	private String mode;
	private DropDownItemView.SelectListener listener;

	public DropDownAdapter(Context context, String mode,
			DropDownItemView.SelectListener listener) {
		super();
		this.context = context;
		this.items = new ArrayList();
		this.mode = mode;
		this.listener = listener;
	}

	public final String getItemText(int position) {
		return (String) items.get(position);
	}

	/**
	 * If the removed item was selected and others remain, selection moves to the first one. If the
	 * list ends up empty, the old selection is kept. The list is refreshed even when nothing was
	 * removed.
	 */
	public final void removeItem(String item) {
		boolean rv = items.remove(item);
		if (rv) {
			if (selectedItem != null && selectedItem.equals(item)
					&& items.size() > 0) {
				selectedItem = (String) items.get(0);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A null or empty array is ignored entirely, leaving the old items and selection in place.
	 */
	public final void setItems(String[] itemTexts, String selectedItemsText) {
		if (itemTexts != null && itemTexts.length != 0) {
			items.clear();
			selectedItem = selectedItemsText;
			int itemsLength = itemTexts.length;
			for (int i = 0; i < itemsLength; ++i) {
				String item = itemTexts[i];
				items.add(item);
			}

			this.notifyDataSetChanged();
		}
	}

	public final void setSelectedItem(String selectedItemText) {
		this.selectedItem = selectedItemText;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		DropDownAdapter.ViewHolder holder;
		// A new view stores its holder as a tag, and a recycled view reads it back, so any
		// convertView must come from this adapter.
		if (convertView == null) {
			holder = new DropDownAdapter.ViewHolder();
			DropDownItemView itemView = new DropDownItemView(context, mode);
			holder.itemView = itemView;
			view = itemView;
			itemView.setTag(holder);
		} else {
			view = convertView;
			holder = (DropDownAdapter.ViewHolder) convertView.getTag();
		}

		holder.itemView.bind((String) items.get(position), selectedItem,
				listener);
		return view;
	}

	final static class ViewHolder {
		DropDownItemView itemView;
	}
}
