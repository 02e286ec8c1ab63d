/*
 * Renders SettingsRowModel rows for the settings lists. Chooser rows show their label and current
 * value, and the other rows show a checkbox. A checkbox click is handled here: it saves the new
 * state under the row label in "raldabex_preferences" and copies it into the row model. Chooser
 * rows are edited by SettingsActivity through its dialogs.
 */
package com.raldabex.base.screens.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.utils.FileUtils;

public class SettingsListAdapter extends ArrayAdapter<SettingsRowModel> implements View.OnClickListener {
	/**
	 * Used to inflate rows and to reach the shared preferences.
	 */
	private Context context;
	
	public SettingsListAdapter(Context context) {
		
		super(context, R.layout.settings_list_row);
		this.context = context;
	}
	
	private void addItems() {
		SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		RaldabexApplication theApp = (RaldabexApplication) context.getApplicationContext();
		
		int distanceValue = pref.getInt(context.getString(R.string.distances), 1);
		add(new SettingsRowModel(context.getString(R.string.distances), theApp.getMeasureStringValue(distanceValue), distanceValue, true));
		
		ScoreSystem scoreSystemValue = ScoreSystem.fromCode(pref.getInt(context.getString(R.string.score_system), ScoreSystem.EGA.getCode()));
		add(new SettingsRowModel(context.getString(R.string.score_system), context.getString(scoreSystemValue.getDisplayStringResId()), scoreSystemValue.getCode(), true));
		
		int scoreCardValue = pref.getInt(context.getString(R.string.score_card), 3);
		add(new SettingsRowModel(context.getString(R.string.score_card), theApp.getScoreCardSettingsStringValue(scoreCardValue), scoreCardValue, true));
		
		int clubAdviceValue = pref.getInt(context.getString(R.string.taget_club_advice), 6);
		add(new SettingsRowModel(context.getString(R.string.taget_club_advice), theApp.getClubAdviceSettingStringValue(clubAdviceValue), clubAdviceValue, true));
		
		if (FileUtils.isExternalStorageAvailable()) {
			int dataStorageValue = pref.getInt(context.getString(R.string.data_storage), 12);
			add(new SettingsRowModel(context.getString(R.string.data_storage), theApp.getDataStorageSettingsStringValue(dataStorageValue), dataStorageValue, true));
		}

		if (theApp.getStore().isUseKey() ){
			add(new SettingsRowModel(context.getString(R.string.application_update), context.getString(R.string.check_for_updates), 11, true));
		}
			
		add(new SettingsRowModel(context.getString(R.string.automatic_data_updates), pref.getBoolean(context.getString(R.string.automatic_data_updates), false), false));
		
		add(new SettingsRowModel(context.getString(R.string.score_card_rotation), pref.getBoolean(context.getString(R.string.score_card_rotation), true), false));
		add(new SettingsRowModel(context.getString(R.string.calibrate_compass), pref.getBoolean(context.getString(R.string.calibrate_compass), true), false));
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = null;
		// A new row is inflated on each call. Its layout depends on isMultySelectable: text labels
		// for chooser rows, a checkbox for the rest.
		SettingsRowModel item = getItem(position);
			
		
		if (item.isMultySelectable) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_list_row, parent, false);
			TextView key = (TextView) row.findViewById(R.id.settings_key_label);
			TextView value = (TextView) row.findViewById(R.id.settings_label_value);
			
			key.setText(item.key);
			value.setText(item.value);
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_list_row_checkbox, parent, false);
			CheckBox cb = (CheckBox) row.findViewById(R.id.settings_list_checkbox);
			cb.setOnClickListener(this);
			cb.setText(item.key);
			cb.setChecked(item.booleanValue);
			// The tag carries the row model, so onClick can update it without knowing its
			// position.
			cb.setTag(item);
		}
		
		
		return row;
	}
	
	@Override
	public void onClick(View v) {
		
		
		// This runs after a tap has toggled the checkbox, so isChecked already holds the new
		// state.
		if (v.getId() == R.id.settings_list_checkbox) {
			CheckBox cb = (CheckBox) v;
			SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
			// The checkbox label doubles as the preference key
			pref.edit().putBoolean((String) cb.getText(), cb.isChecked()).commit();
			SettingsRowModel item = (SettingsRowModel) cb.getTag();
			// The model is kept in step with the checkbox so the redraw triggered next shows the
			// saved state.
			item.booleanValue = cb.isChecked();
			notifyDataSetChanged();
		}
		
	}
}
