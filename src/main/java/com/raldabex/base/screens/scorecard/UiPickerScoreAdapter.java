/*
 * Feeds the score picker with UiPickerScoreModel rows from UiPickerController, showing each row's
 * title and stored value in two text views. Rows load once on construction, and refreshValues
 * loads them again so the list follows the current hole's par.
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

public class UiPickerScoreAdapter extends ArrayAdapter<UiPickerScoreModel> {
	UiPickerController controller;
	LayoutInflater inflater;
	Context context;

	public UiPickerScoreAdapter(Context context, UiPickerController controller) {
		super(context, R.layout.ui_picker_score_layout,
				R.id.ui_picker_score_label);
		this.controller = controller;
		this.context = context;
		fillData();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void fillData() {
		List<UiPickerScoreModel> list = controller.getScoreList();

		for (UiPickerScoreModel label : list) {
			add(label);
		}
	}

	/**
	 * Clearing first keeps the earlier rows from staying in front of the new list.
	 */
	public void refreshValues() {
		clear();
		fillData();
	}

	private class ViewHolder {
		View view;
		TextView scoreTitle;
		TextView scoreValue;

		public ViewHolder(View view) {
			this.view = view;
		}

		TextView getScoreTitleView() {
			if (scoreTitle == null) {
				scoreTitle = (TextView) view
						.findViewById(R.id.ui_picker_score_label);
			}
			return scoreTitle;
		}

		TextView getScoreValueLabel() {
			if (scoreValue == null) {
				scoreValue = (TextView) view
						.findViewById(R.id.ui_picker_score_value);
			}
			return scoreValue;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		// A new row is inflated and gets a ViewHolder as its tag; a recycled row reuses that
		// holder, so each row looks up its views only once.
		if (convertView == null) {
			row = inflater.inflate(R.layout.ui_picker_score_layout, null);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		UiPickerScoreModel label = getItem(position);
		holder.getScoreTitleView().setText(label.scoreTitle);
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The left padding is 5.5% of the screen width, truncated to whole pixels: a display 1080
		// pixels wide gives 59.
		int xPadding = (int) (displayWidth * 0.055);
		holder.getScoreTitleView().setPadding(xPadding, 0, 0, 0);
		holder.getScoreValueLabel().setText(label.scoreValue);
		return row;
	}
}
