/*
 * Builds the rows for the scorecard's score and putt pickers from the shared RaldabexData held by
 * the application. Each method looks up the current hole's par again through the selected course,
 * so its result follows the hole number at the time of the call.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.hole.Hole;

import java.util.ArrayList;
import java.util.List;

public class UiPickerController {
	private Context context;
	private RaldabexData raldabexData;
	static final String not_recorded_VALUE = "X";

	public UiPickerController(Context context) {
		RaldabexApplication app = (RaldabexApplication) context
				.getApplicationContext();
		raldabexData = app.getRaldabexData();
		this.context = context;
	}

	/**
	 * Returns the array with entries from startFromIndex on prefixed by a multiplier that starts
	 * at 2 and rises by one per entry, e.g. startFromIndex 4 on a seven-entry array gives indices
	 * 4, 5 and 6 the prefixes "2x ", "3x " and "4x "; earlier entries stay as they are.
	 */
	private final String[] addToBogeyNumberX(int resource, int startFromIndex) {
		String[] strings = context.getResources().getStringArray(resource);
		int multiplier = 2;
		for (int i = startFromIndex; i < strings.length; i++) {
			strings[i] = multiplier + "x " + strings[i];
			multiplier++;
		}
		return strings;
	}

	public List<UiPickerScoreModel> getScoreList() {
		ArrayList<UiPickerScoreModel> list = new ArrayList<UiPickerScoreModel>();
		Hole hole = raldabexData.getSelectedGolfCourse().getHoleByNumber(
				raldabexData.getCurrentHoleNumber());
		int par = hole.getPar();
		String[] values = null;
		// The start index rises with par (4, 5, 6), and any par outside 3 to 5 falls back to the
		// par-3 array.
		if (par == 3) {
			values = addToBogeyNumberX(R.array.edit_score_values_par_3, 4);
		} else if (par == 4) {
			values = addToBogeyNumberX(R.array.edit_score_values_par_4, 5);
		} else if (par == 5) {
			values = addToBogeyNumberX(R.array.edit_score_values_par_5, 6);
		} else {
			values = addToBogeyNumberX(R.array.edit_score_values_par_3, 4);
		}
		// Two blank rows frame the list at each end, so the not-recorded row sits at index 2 and
		// the first score row at index 3.
		list.add(UiPickerScoreModel.EMPTY_ELEMENT);
		list.add(UiPickerScoreModel.EMPTY_ELEMENT);
		list.add(new UiPickerScoreModel(context
				.getString(R.string.not_recorded), not_recorded_VALUE));
		// Values count up from 1 in array order, so the entry at array index i stores the score i
		// + 1.
		int counter = 1;
		for (String string : values) {
			UiPickerScoreModel label = new UiPickerScoreModel(string,
					String.valueOf(counter++));
			list.add(label);
		}
		list.add(UiPickerScoreModel.EMPTY_ELEMENT);
		list.add(UiPickerScoreModel.EMPTY_ELEMENT);
		return list;
	}

	/**
	 * Returns "0" up to currentValue minus 1, e.g. 4 gives 0, 1, 2, 3; zero or negative input
	 * yields a single empty string, so the list is never empty.
	 */
	public List<String> getPuttList(int currentValue) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < currentValue; i++) {
			list.add(String.valueOf(i));
		}
		if (list.isEmpty()) {
			list.add("");
		}
		return list;
	}

	public int getCurrentHolePar() {
		Hole hole = raldabexData.getSelectedGolfCourse().getHoleByNumber(
				raldabexData.getCurrentHoleNumber());
		return hole.getPar();
	}

	/**
	 * The title always comes from index 2 of the par-3 array, whatever the par; only the value
	 * follows the hole's par. A par other than 3, 4 or 5 counts as 3, as in getScoreList.
	 */
	public UiPickerScoreModel getDefaultScoreLabel() {
		Hole hole = raldabexData.getSelectedGolfCourse().getHoleByNumber(
				raldabexData.getCurrentHoleNumber());
		int par = hole.getPar();
		if (par < 3 || par > 5) {
			par = 3;
		}
		String string = context
				.getResources()
				.getStringArray(R.array.edit_score_values_par_3)
				[2];
		return new UiPickerScoreModel(string, String.valueOf(par));
	}

	public String getDefaultPuttLabel() {
		Hole hole = raldabexData.getSelectedGolfCourse().getHoleByNumber(
				raldabexData.getCurrentHoleNumber());
		int par = hole.getPar();
		// Defaults to 2 putts, or to par minus 1 when par is below 2, and never goes below 0: par
		// 1 gives 0, and par 0 also gives 0.
		int defaultPar = 2;
		if (par < defaultPar) {
			defaultPar = par - 1;
		}
		if (defaultPar < 0) {
			defaultPar = 0;
		}
		return String.valueOf(defaultPar);
	}
}
