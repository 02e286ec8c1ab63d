/*
 * Feeds the putt picker with strings from UiPickerController, one text label per row. On
 * construction the rows are the putt counts below the current hole's par; fillValues rebuilds them
 * for any given score.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldabex.base.R;

import java.util.List;

public class UiPickerPuttAdapter extends ArrayAdapter<String> {
	UiPickerController controller;
	LayoutInflater inflater;

	public UiPickerPuttAdapter(Context context, UiPickerController controller) {
		super(context, R.layout.ui_picker_list_item,
				R.id.ui_picker_text_view_id);
		this.controller = controller;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fillValues();
	}

	private void fillValues() {
		fillValues(controller.getCurrentHolePar());
	}

	/**
	 * Clears the adapter, then refills it with two blank rows before and after the controller's
	 * values; a score of 3 gives "", "", "0", "1", "2", "", "".
	 */
	public void fillValues(int currScore) {
		clear();
		List<String> list = controller.getPuttList(currScore);
		add("");
		add("");
		for (String string : list) {
			add(string);
		}
		add("");
		add("");

	}

	/**
	 * Finds the label view once and keeps it; because the holder is stored as the row's tag, a
	 * recycled row skips the lookup.
	 */
	private static class TextViewHolder {
		View view;
		TextView label;

		public TextViewHolder(View view) {
			this.view = view;
		}

		public TextView getLabel() {
			if (label == null) {
				label = (TextView) view
						.findViewById(R.id.ui_picker_text_view_id);
			}
			return label;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder;
		View row = convertView;
		if (convertView == null) {
			row = inflater.inflate(R.layout.ui_picker_list_item, null);
			holder = new TextViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (TextViewHolder) row.getTag();
		}

		TextView label = holder.getLabel();
		String labelText = getItem(position);
		label.setText(labelText);
		return row;
	}
}
