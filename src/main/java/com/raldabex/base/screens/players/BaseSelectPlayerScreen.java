/*
 * Shows golf players in a ListView, one row per player with photo, name and index. Subclasses call
 * setAdapter once their players ListView field is assigned. Passing null loads every player from
 * the application's RaldabexService. ListViewAdapter builds or reuses each row, and a
 * ListViewHolder kept in the row's tag caches the child views.
 */
package com.raldabex.base.screens.players;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.service.RaldabexService;

import java.util.List;

public abstract class BaseSelectPlayerScreen extends TopBarActivity {

	protected ListView players;

	/**
	 * Null means "all players", fetched from the service; any other list, including an empty one,
	 * is shown as given.
	 */
	protected void setAdapter(List<GolfPlayer> golfPlayers) {
		if (golfPlayers == null) {
			RaldabexService raldabexService = ((RaldabexApplication) getApplication()).getRaldabexService();
			golfPlayers = raldabexService.getAllPlayers(getApplicationContext());
		}

		ListViewAdapter arrayAdapter = new ListViewAdapter(this, golfPlayers);

		players.setAdapter(arrayAdapter);
	}

	/**
	 * Adapter whose getView reuses recycled rows, so rows are inflated only while the list has no
	 * spare rows to recycle.
	 */
	private class ListViewAdapter extends ArrayAdapter<GolfPlayer> {

		/**
		 * Activity used to get the LayoutInflater system service when a new row must be inflated.
		 */
		Activity context;

		public ListViewAdapter(Activity context, List<GolfPlayer> values) {
			super(context, R.layout.home_players_screen_list_row_layout, values);
			this.context = context;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View row = convertView;
			ListViewHolder viewHolder;
			// A null convertView means no recycled row is available: inflate one and attach a new
			// holder through setTag, so later reuse can read it back with getTag.
			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.home_players_screen_list_row_layout, null);
				viewHolder = new ListViewHolder(row);
				row.setTag(viewHolder);

			} else {
				viewHolder = (ListViewHolder) row.getTag();
			}
			GolfPlayer item = getItem(position);
			viewHolder.getPlayerNameTextView().setText(item.getName());
			viewHolder.getPlayerIndexTextView().setText(String.valueOf(item.getIndex()));

			// A null path shows the bundled unknown picture; otherwise the stored path is appended
			// to the application's data storage path, e.g. storage path "/data/x/" plus "p1.png"
			// loads "/data/x/p1.png".
			final String pathToImage = item.getPathToImage();
			if (pathToImage == null) {
				viewHolder.getPlayerImageView().setImageDrawable(getResources().getDrawable(R.drawable.unknown));
			} else {
				final String p = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
				viewHolder.getPlayerImageView().setImageDrawable(Drawable.createFromPath(p + pathToImage));
			}
			return row;
		}
	}

	/**
	 * Holds one row's view and caches its child views, so findViewById runs at most once per child
	 * for each row even as the row is recycled for other players.
	 */
	private class ListViewHolder {

		View view;

		ImageView playerImageView;

		TextView playerNameTextView;

		TextView playerIndexTextView;

		public ListViewHolder(View view) {
			this.view = view;
		}

		ImageView getPlayerImageView() {
			if (playerImageView == null) {
				playerImageView = (ImageView) view.findViewById(R.id.home_players_screen_list_photo_pic);
			}
			return playerImageView;
		}

		TextView getPlayerNameTextView() {
			if (playerNameTextView == null) {
				playerNameTextView = (TextView) view.findViewById(R.id.home_players_screen_list_name);
			}
			return playerNameTextView;
		}

		TextView getPlayerIndexTextView() {
			if (playerIndexTextView == null) {
				playerIndexTextView = (TextView) view.findViewById(R.id.home_players_screen_list_index);
			}
			return playerIndexTextView;
		}
	}
}
