/*
 * Turns a tap on a span of text into a call to one stored no-argument listener; the tapped view is
 * not passed on.
 */
package com.raldabex.base.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that hands the tap to its listener (see ViewUtils.clickify).
 */
public class ClickSpan extends ClickableSpan {

	public interface OnClickListener {
		void onClick();
	}

	private final OnClickListener listener;

	public ClickSpan(final OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(final View widget) {
		listener.onClick();
	}
}
