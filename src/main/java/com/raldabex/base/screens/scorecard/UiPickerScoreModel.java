/*
 * Holds one picker row: the title that is shown and the value stored for it. Two rows are equal
 * when both strings match, and EMPTY_ELEMENT is the shared blank row used as padding.
 */
package com.raldabex.base.screens.scorecard;

class UiPickerScoreModel {
	String scoreTitle;
	String scoreValue;
	static final UiPickerScoreModel EMPTY_ELEMENT = new UiPickerScoreModel();

	public UiPickerScoreModel() {
		scoreTitle = "";
		scoreValue = "";
	}

	public UiPickerScoreModel(String scoreTitle, String scoreValue) {
		this.scoreTitle = scoreTitle;
		this.scoreValue = scoreValue;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof UiPickerScoreModel) {
			UiPickerScoreModel model = (UiPickerScoreModel) o;
			if (model.scoreTitle.equals(scoreTitle)
					&& model.scoreValue.equals(scoreValue)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
