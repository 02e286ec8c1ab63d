/*
 * Callback through which a dialog reports an integer result to its owner.
 */
package com.raldabex.base.component;

public interface DialogResultListener {
	public void OnDialogResult(int dialogResult);
}
