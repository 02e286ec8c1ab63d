/*
 * Compound control that inflates a left button, a text value and a right button, and steps through
 * a list of strings with wraparound. Clicks go to selectPrev/selectNext, which move selectedIndex,
 * notify the NextPrevListener, then show the item and tell the TextSelectionListener.
 * setSelectedText picks an item from code and reports it with userSelect false. While locked,
 * clicks change nothing and only call onLockedClicked.
 */
package com.raldabex.base.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldabex.base.R;

import java.util.ArrayList;
import android.graphics.Color;

public class TextSelectionWidget extends LinearLayout implements View.OnClickListener{

	/**
	 * Index into items of the shown entry; only meaningful once items is non-empty.
	 */
	private int selectedIndex = 0;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView itemTextView;
	private ArrayList<String> items;
	private TextSelectionListener textSelectionListener;
	private boolean locked = false;
	private Paint lockedPaint;
	private NextPrevListener nextPrevListener;

	public TextSelectionWidget(final Context context, final AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.text_selection_widget, this);
		
		leftButton = (ImageView) findViewById(R.id.textSelectorLeft);
		rightButton = (ImageView) findViewById(R.id.textSelectorRight);

		itemTextView = (TextView) findViewById(R.id.textSelectionValue);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		items = new ArrayList<String>();
		lockedPaint = new Paint();
		lockedPaint.setColor(Color.WHITE);
		lockedPaint.setAlpha(100);
	}
	
	@Override
	public void onClick(final View v) {
		// A locked widget ignores which button was pressed and only reports the attempt.
		if (isLocked()) {
			if (getTextSelectionListener() != null) {
				getTextSelectionListener().onLockedClicked();
			}
		}
		else {
			if (v.equals(leftButton)) {
				selectPrev();
			}
			else if (v.equals(rightButton)) {
				selectNext();
			}
		}
	}
	
	/**
	 * Does nothing while items is empty, so neither the text nor the listener changes.
	 */
	protected void onItemSelected(boolean userSelect) {
		if (!items.isEmpty()) {
			itemTextView.setText(items.get(selectedIndex));
			
			if (getTextSelectionListener() != null) {
				getTextSelectionListener().onTextSelected(items.get(selectedIndex), userSelect);
			}
		}
	}
	
	protected void onItemSelected(String item) {}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	private void selectNext() {
		if (!items.isEmpty()) {
			// Wraps past the end; with 3 items, index 2 goes to 0.
			selectedIndex = (selectedIndex + 1) % items.size();
			// The NextPrevListener is told before the text view and TextSelectionListener see the
			// new item.
			onNext();
			onItemSelected(true);
		}
	}
	
	private void selectPrev() {
		if (!items.isEmpty()) {
			// Wraps before the start; index 0 goes to the last item.
			selectedIndex = (selectedIndex <= 0) ? items.size() -1 : selectedIndex - 1;
			onPrev();
			onItemSelected(true);
		}
	}
	
	protected void onNext() {
		if (getNextPrevListener() != null)
			getNextPrevListener().onNext();
	}
	
	protected void onPrev() {
		if (getNextPrevListener() != null)
			getNextPrevListener().onPrev();
	}
	
	/**
	 * Appending does not display anything; the text view only changes on a later step or
	 * setSelectedText.
	 */
	public void add(String value) {
		items.add(value);
	}
	
	private void selectItem(int index) {
		selectedIndex = index;
		onItemSelected(false);
	}
	

	public String getSelectedText() {
		// Reads the displayed text, not items, so before any selection it returns whatever the
		// layout shows.
		return itemTextView.getText().toString();
	}

	public void setSelectedText(String text) {
		// Selects the first equal entry; if none matches, the selection and listeners are left
		// untouched.
		int index = 0;
		for (String item: items) {
			if (item.equals(text)) {
				// Reported as userSelect false, so listeners can tell code-driven changes from
				// button presses.
				selectItem(index);
				break;
			}
			index++;
		}
	}

	public TextSelectionListener getTextSelectionListener() {
		return textSelectionListener;
	}

	public void setTextSelectionListener(TextSelectionListener textSelectionListener) {
		this.textSelectionListener = textSelectionListener;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		// Triggers a redraw so any locked appearance is refreshed.
		invalidate();
	}

	/**
	 * onTextSelected receives the item and whether a button press caused it; onLockedClicked fires
	 * on any click while locked.
	 */
	public interface TextSelectionListener {
		public void onTextSelected(String selectedText, boolean userSelect);
		public void onLockedClicked();
	}



	public NextPrevListener getNextPrevListener() {
		return nextPrevListener;
	}



	public void setNextPrevListener(NextPrevListener nextPrevListener) {
		this.nextPrevListener = nextPrevListener;
	}



	/**
	 * Told which direction the user stepped, before the new item is displayed.
	 */
	public interface NextPrevListener {
		public void onNext();
		public void onPrev();
	}
}
