/*
 * Builds a wheel-style picker: a horizontal row of ListView columns, drawn under one stretched
 * decor image. addListView appends a column, with a separator before it if a column already
 * exists. It wires scroll and click handling that snaps the chosen row into place and reports it,
 * and applies an optional default value. setSelection and hasViewAt find a column by index, and
 * setReadOnly blocks touches on every column. Each column's listener is kept in its tag so
 * setSelection can reuse it.
 */
package com.raldabex.base.component.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldabex.base.R;
import com.raldabex.base.utils.DisplayUtils;

public class UiPickerView extends FrameLayout {

	private Context context;
	/**
	 * Children alternate list, separator, list and so on, so column n is at child index n*2;
	 * setSelection and hasViewAt depend on this.
	 */
	private LinearLayout listLayout;

	public UiPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listLayout.setLayoutParams(listLayoutParams);
		// Insets the columns 10 dp on each side, converted to pixels for the current screen
		// density.
		int pixels = DisplayUtils.convertDipsToPixels(10.0F, context);
		listLayout.setPadding(pixels, 0, pixels, 0);
		addView(listLayout);
		// Added after the row so the FrameLayout draws the decor over every column.
		addView(createListDecor());
	}

	public void addListView(int width, ArrayAdapter adapter,
			final ItemSelectorListener itemSelectorListener, Object defaultValue) {
		final CustomListView list = new CustomListView(context);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		int childCount = listLayout.getChildCount();
		// On the first call childCount is 0 and getChildAt(-1) returns null, so no separator
		// precedes the first column.
		View childAt = listLayout.getChildAt(childCount - 1);
		if (childAt instanceof ListView) {
			listLayout.addView(createListSeparator());
		}
		listLayout.addView(list, listParams);
		list.setFocusable(false);
		list.setDivider(null);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setBackgroundColor(Color.WHITE);
		list.setSelector(R.drawable.golf_list_row_bg);
		list.setVerticalScrollBarEnabled(false);
		list.setAdapter(adapter);
		list.setHorizontalFadingEdgeEnabled(true);
		list.setFadingEdgeLength(20);
		list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the row midway between the first and last visible rows is
				// picked. Example: rows 3 to 7 visible gives centerPos 5; setSelection(3) puts row
				// 3 at the top, two rows above row 5, and row 5 is reported.
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastVisiblePosition = list.getLastVisiblePosition();
					int firstVisiblePosition = list.getFirstVisiblePosition();
					final int centerPos = (firstVisiblePosition + lastVisiblePosition) / 2;
					list.setSelection(centerPos - 2);
					itemSelectorListener.onItemSelected(view.getAdapter()
							.getView(centerPos, null, null), view
							.getItemAtPosition(centerPos));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final AdapterView<?> vClickedList = parent;
				final int currentLastVisible = parent
						.getLastVisiblePosition();
				int selection = position;
				int desiredPosition = -1;
				// Only a row 0 to 4 places above the last visible row scrolls the list, and then
				// desiredPosition is always position - 2. Example: last visible 9, click on 7
				// gives offset 2 and desiredPosition 5, so lastPos is 7 again.
				int desiredOffsetPosition = currentLastVisible - position;
				if (desiredOffsetPosition > -1 && desiredOffsetPosition < 5) {
					desiredPosition = currentLastVisible
							- (desiredOffsetPosition + 2);
				}
				if (desiredPosition != -1) {
					parent.setSelection(desiredPosition);
				}
				parent.invalidate();
				int lastPos = (desiredPosition != -1) ? desiredPosition + 2
						: selection;
				// A click never reports the first two or the last two rows: with 20 rows only
				// positions 2 to 17 pass.
				if (lastPos > 1 && lastPos < vClickedList.getCount() - 2)
					itemSelectorListener.onItemSelected(
							vClickedList.getAdapter().getView(
									lastPos, null, null), vClickedList
									.getItemAtPosition(lastPos));
			}
		});

		// A default missing from the adapter falls back to the item "0". The top row is set two
		// above it unless fewer than three rows follow. Example: 20 rows and pos 10 give sub 9 and
		// top row 8; pos 18 gives sub 1 and stays at 18.
		if (defaultValue != null) {
			int pos = adapter.getPosition(defaultValue);
			if (pos == -1) {
				pos = adapter.getPosition("0");
			}
			int sub = (adapter.getCount() - 1) - pos;
			int finalPos = pos;
			if (sub == 3) {
				finalPos = finalPos - 2;
			} else if (sub == 4) {
				finalPos = finalPos - 2;
			} else if (sub >= 5) {
				finalPos = pos - 2;
			}
			list.setSelection(finalPos);
			// The listener gets pos, not the top row finalPos.
			itemSelectorListener.onItemSelected(list.getAdapter().getView(pos, null,
					null), list.getItemAtPosition(pos));
		}
		list.setTag(itemSelectorListener);
	}

	private View createListDecor() {

		ImageView decorView = new ImageView(context);
		decorView.setScaleType(ScaleType.FIT_XY);
		decorView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.baraban));
		return decorView;
	}

	private View createListSeparator() {
		ImageView separatorView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		separatorView.setLayoutParams(layoutParams);
		separatorView.setScaleType(ScaleType.CENTER);
		separatorView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.baraban_line));
		return separatorView;
	}

	public void setSelection(int positionAt, int columnIndex) {
		// Doubling the index skips separators: column 1 is child 2.
		ListView lv = (ListView) listLayout.getChildAt(columnIndex * 2);
		int pos = positionAt;
		// Out-of-range positions, negatives included, reset to the first row.
		if (pos < 0 || pos >= lv.getAdapter().getCount()) {
			pos = 0;
		}
		lv.setSelection(pos);
		// Same top-row rule as in addListView; this second setSelection replaces the first, and
		// the listener again gets pos.
		int sub = (lv.getCount() - 1) - pos;
		int finalPos = pos;
		if(sub == 3) {
			finalPos = finalPos - 2;
		} else if(sub == 4) {
			finalPos = finalPos - 2;
		} else if(sub >= 5) {
			finalPos = pos - 2;
		}
		lv.setSelection(finalPos);
		ItemSelectorListener isl = (ItemSelectorListener) lv.getTag();
		isl.onItemSelected(lv.getAdapter().getView(pos, null, null),
				lv.getItemAtPosition(pos));
	}

	public boolean hasViewAt(int columnIndex) {
		return listLayout.getChildAt(columnIndex * 2) != null;
	}

	public void setReadOnly(boolean readOnly) {
		int childCount = listLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = listLayout.getChildAt(i);
			if (child instanceof CustomListView) {
				CustomListView list = (CustomListView) child;
				list.setEnabled(!readOnly);
			}
		}
	}

	// //////////////////////////////////
	// INNER CLASSES /////
	// //////////////////////////////////

	public interface ItemSelectorListener {

		void onItemSelected(View itemView, Object selectedObject);
	}

	/**
	 * Ignores every touch while disabled, so setReadOnly stops both scrolling and clicks.
	 */
	private static class CustomListView extends ListView {

		public CustomListView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (isEnabled()) {
				return super.dispatchTouchEvent(ev);
			} else {
				return false;
			}
		}
	}

}
