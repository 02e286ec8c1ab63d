/*
 * Wraps a one-button alert built once with a placeholder message from resources. Callers replace
 * the text with setMessage before calling show. The OK button has no listener, so it only
 * dismisses the dialog.
 */
package com.raldabex.base.screens.golfselection;

import android.app.AlertDialog;
import android.content.Context;

import com.raldabex.base.R;

public class UpdateDataResultDialog {
	AlertDialog dialog;	
	public UpdateDataResultDialog(Context context){
		dialog = new AlertDialog.Builder(context)
		.setIcon(null)
		.setTitle(context.getResources().getString(R.string.update_info))
		.setMessage(context.getString(R.string.message))
		.setPositiveButton(context.getString(R.string.ok),null)
		.create();
	}
	
	public void show(){
		dialog.show();
	}
	
	public void setMessage(String msg){
		dialog.setMessage(msg);
	}
}
