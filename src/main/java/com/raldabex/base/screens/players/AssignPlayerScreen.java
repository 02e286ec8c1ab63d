/*
 * Shows and edits the list of up to four golf players for a round, drawn in a ListView by an inner
 * ArrayAdapter. When the AllowEdit extra is true, the list starts from the players the service
 * reports as assigned and is copied into RaldabexData's selected players. When it is false, the
 * list starts from the players already selected there. Tapping a player opens EditPlayerScreen,
 * and the footer or any non-player item opens SelectPlayerScreen. Their results come back through
 * onActivityResult, which changes both lists in step and hides or restores the footer at the
 * four-player limit. Go checks each player's tee against the course before moving on, while Back
 * and the hardware back key both go through onClose.
 */
package com.raldabex.base.screens.players;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.NetScoreSystem;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.service.RaldabexService;

import java.util.ArrayList;
import java.util.List;
import com.raldabex.base.model.DepartColor;

public class AssignPlayerScreen extends TopBarActivity implements OnItemClickListener, OnClickListener {
    
    
    protected static final String TAG = AssignPlayerScreen.class.getSimpleName();
    /**
     * Cap on the list: reaching it hides the add-player footer, and a removal that drops the count
     * below it brings the footer back.
     */
    private static final int MAX_ASSIGNED_PLAYER_NUMBER = 4;
    
    private RaldabexData raldabexData;
    private RaldabexService raldabexService;
    
    private ListView assignPlayersListView;
    
    /**
     * Read from the AllowEdit extra, true when absent; it picks where the list is loaded from,
     * whether EditPlayerScreen opens read-only, and what Go and Back do.
     */
    private boolean allowedToEdit;
    /**
     * True only while the footer is hidden because the limit was reached, so
     * addFooterViewIfNecessary re-shows it once and only when this screen hid it.
     */
    private boolean needToAddFooterView;
    
    private FrameLayout backButton;
    private FrameLayout goButton;
    private LinearLayout footer;
    
    /**
     * Extras key for a serialized GolfPlayer, used when starting EditPlayerScreen and when reading
     * players back from both child screens' results.
     */
    public static final String GOLF_PLAYER_KEY = "com.raldabex.base.GolfPlayer";
    /**
     * Sends the row position to EditPlayerScreen; refreshAssignedPlayer reads it back from the
     * result to know which slot to replace.
     */
    private static final String GOLF_PLAYER_INDEX = "com.raldabex.base.GolfPlayerIndex";
    
    public static final int REQUEST_ASSIGN_PLAYER = 1;
    public static final int REQUEST_VIEW_ASSIGNED_PLAYER = 2;
    
    /**
     * The adapter is built on this same list instance, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<GolfPlayer> assignedPlayersList;
    private AssignListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.players_screen);
        
        this.raldabexData = ((RaldabexApplication) this.getApplication()).getRaldabexData();
        this.raldabexService = ((RaldabexApplication) this.getApplication()).getRaldabexService();
        
        this.footer = (LinearLayout) this.findViewById(R.id.assign_players_screen_footer_view);
        // The footer is the add-player control; onClick sends its clicks to SelectPlayerScreen.
        this.footer.setOnClickListener(this);
        
        this.assignedPlayersList = new ArrayList<GolfPlayer>();
        // The application context is also what getView uses to fetch the inflater.
        this.listAdapter = new AssignListAdapter(this.getApplicationContext(), this.assignedPlayersList);
        
        Intent i = this.getIntent();
	    this.allowedToEdit = i.getBooleanExtra("com.raldabex.base.screens.players.AllowEdit", true);
        if (allowedToEdit) {
            this.assignedPlayersList.addAll(this.raldabexService.getAssignedPlayers(this.getApplicationContext()));
            this.listAdapter.notifyDataSetChanged();
            
            // From here on assignedPlayersList and the selected players in RaldabexData get the
            // same adds, removes and sets. refreshAssignedPlayer writes one index into both, so
            // both lists must hold the same players in the same order.
            this.raldabexData.getSelectedPlayers().addAll(this.assignedPlayersList);
            // With four or more players loaded, the footer starts hidden and is flagged so a later
            // removal can restore it.
            if (this.assignedPlayersList.size() >= MAX_ASSIGNED_PLAYER_NUMBER) { 
                this.footer.setVisibility(View.GONE);
                this.needToAddFooterView = true;
            }
            
        } else {
            // The list is filled before setAdapter runs, so no change notification is needed on
            // this path.
            this.assignedPlayersList.addAll(this.raldabexData.getSelectedPlayers());
            if (this.listAdapter.getCount() == MAX_ASSIGNED_PLAYER_NUMBER) { 
                this.footer.setVisibility(View.GONE);
                this.needToAddFooterView = true;
            }
            
        }
        
        this.assignPlayersListView = (ListView) this.findViewById(R.id.players_screen_list);
        this.assignPlayersListView.setAdapter(this.listAdapter);
        this.assignPlayersListView.setOnItemClickListener(this);
        // Lets focusable views inside rows, such as the delete icon, take focus alongside row
        // clicks.
        this.assignPlayersListView.setItemsCanFocus(true);
        
        this.backButton = (FrameLayout)this.findViewById(R.id.players_screen_back_btn);
        this.backButton.setOnClickListener(this);
        this.goButton = (FrameLayout)this.findViewById(R.id.players_screen_go_btn);
        this.goButton.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the child screens, so each player's
        // teeshot is derived again from the current course; with no course selected nothing
        // changes.
        GolfCourse golfCourse = this.raldabexData.getSelectedGolfCourse();
        if (golfCourse != null) {
            for (GolfPlayer player: this.assignedPlayersList) {
                // Looks up the course entry for the player's tee colour and sex; no net score list
                // clears the teeshot, and a failed lookup falls back to the list's first entry.
                NetScoreSystem score = golfCourse.findTeeshotColor(player.getTeeshotColor(), player.getSex());
                if (golfCourse.getNetScoreList() == null) {
                    player.setTeeshot(null);//no teeshot sss and slope values defined for this course...
                } else {
                    if (score != null) {
                        player.setTeeshot(score);//already defined with default player's color
                    } else {
                        player.setTeeshot(golfCourse.getNetScoreList().get(0));//defined arbitrary...
                    }
                }
            }
        }
    }
    
    /**
     * Player rows open EditPlayerScreen with the player, a readOnly flag that is the inverse of
     * allowedToEdit, and the row position; any other item opens SelectPlayerScreen to add a
     * player.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof GolfPlayer) {
            GolfPlayer player = (GolfPlayer) obj;
            Bundle data = new Bundle();
            data.putSerializable(GOLF_PLAYER_KEY, player);
            data.putBoolean("readOnly", !allowedToEdit);
            Intent intent = new Intent(this, EditPlayerScreen.class);
            intent.putExtras(data);
            intent.putExtra(GOLF_PLAYER_INDEX, position);
            this.startActivityForResult(intent, REQUEST_VIEW_ASSIGNED_PLAYER);
        } else {
            Intent intent = new Intent(this, SelectPlayerScreen.class);
            this.startActivityForResult(intent, REQUEST_ASSIGN_PLAYER);  
        }
    }
    
    /**
     * Asks before deleting; Yes removes the player from both lists, using GolfPlayer's equals, and
     * restores the footer if the count falls back under four, while No does nothing.
     */
    private void displayAlertDialog(final GolfPlayer player) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(this.getString(R.string.remove) + "?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AssignPlayerScreen.this.assignedPlayersList.remove(player);
                        AssignPlayerScreen.this.raldabexData.getSelectedPlayers().remove(player);
                        AssignPlayerScreen.this.listAdapter.notifyDataSetChanged();
                        AssignPlayerScreen.this.addFooterViewIfNecessary();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the select screen adds a player; the edit screen's
        // RESULT_FIRST_USER means remove and RESULT_OK means replace, and other codes are ignored.
        switch (requestCode) {
            case REQUEST_ASSIGN_PLAYER: {
                if (resultCode == Activity.RESULT_OK) {
                    this.assignGolfPlayer(data);
                }
                break;
            }
            case REQUEST_VIEW_ASSIGNED_PLAYER: {
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    this.removeAssignedPlayer(data);
                } else if (resultCode == Activity.RESULT_OK) {
                    this.refreshAssignedPlayer(data);
                }
                break;
            }
        }
    }

    private void assignGolfPlayer(final Intent data) {
        // Expects the result intent to carry a player under GOLF_PLAYER_KEY; appending it to both
        // lists keeps their indices aligned.
        GolfPlayer player = (GolfPlayer) data.getExtras().getSerializable(GOLF_PLAYER_KEY);
        this.assignedPlayersList.add(player);
        this.raldabexData.getSelectedPlayers().add(player);
        this.listAdapter.notifyDataSetChanged();
        this.listAdapter.notifyDataSetInvalidated();
        // Uses == because each add raises the count by one, so the footer is hidden on the add
        // that brings the count to exactly four.
        if (this.listAdapter.getCount() == MAX_ASSIGNED_PLAYER_NUMBER) { 
            this.footer.setVisibility(View.GONE);
            this.needToAddFooterView = true;
        }
    }
    
    private void refreshAssignedPlayer(final Intent data) {
    	final GolfPlayer playerBySlope = (GolfPlayer) data.getExtras().getSerializable(GOLF_PLAYER_KEY);
    	// Falls back to -1 when the extra is missing, and out-of-range values are ignored; for
    	// example, index 3 with three players leaves both lists untouched.
    	final int index = data.getIntExtra(GOLF_PLAYER_INDEX, -1);
    	if ((index >= 0) && (index < this.assignedPlayersList.size())) {
	    	this.assignedPlayersList.set(index, playerBySlope);
	    	// The same index is written in both lists, which depends on them holding the same
	    	// order.
	    	this.raldabexData.getSelectedPlayers().set(index, playerBySlope);
	    	this.listAdapter.notifyDataSetChanged();
    	}

    }

    private void removeAssignedPlayer(final Intent data) {
        GolfPlayer player = (GolfPlayer) data.getExtras().getSerializable(GOLF_PLAYER_KEY);
        // Removes the first element equal to the returned copy under GolfPlayer's equals, from
        // each list in turn.
        this.assignedPlayersList.remove(player);
        this.raldabexData.getSelectedPlayers().remove(player);
        this.listAdapter.notifyDataSetChanged();
        this.addFooterViewIfNecessary();
    }
    
    private void addFooterViewIfNecessary() {
        // For example, with four players and the footer hidden, removing one leaves three, so the
        // footer shows and the flag clears; a second removal finds the flag false and changes
        // nothing.
        if ((this.assignedPlayersList.size() < MAX_ASSIGNED_PLAYER_NUMBER) && (this.needToAddFooterView)) {
            this.footer.setVisibility(View.VISIBLE);
            this.needToAddFooterView = false;
        }
    }
    
    public void onClick(View v) {
        // Go does nothing unless validation passes, and validation shows its own toast on failure.
        if (v.getId() == R.id.players_screen_go_btn) {
            if (validateAssignedPlayers()) {
                if (this.allowedToEdit) {
                    
                    // Runs only after validation passes and only in edit mode, before leaving for
                    // the next screen.
                    this.raldabexService.updatePlayersAssignedId(this.getApplicationContext());

                    // For 18 holes, the lite build starts at hole index 0 and moves on at once,
                    // and other builds show DIALOG_ASK_HOLE instead of calling nextSatViewActivity
                    // here; other game types move on directly.
                    if (this.raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_18_HOLES) {
                        if (Loger.isLite(this)) {
                            this.raldabexData.setHoleIndex(0);
                            nextSatViewActivity();
                        } else {
                            this.showDialog(DIALOG_ASK_HOLE);
                        }
                   }  else {
                        nextSatViewActivity();
                   }
                } else {
                    // In non-edit mode Go and Back end the same way: the result storage is
                    // switched and the screen closes.
                    this.raldabexData.changePlayersResultStorage();
                    this.finish();
                }
            }
        } else if (v.getId() == R.id.players_screen_back_btn) {        
            this.onClose();
        } else if (v.getId() == R.id.assign_players_screen_footer_view) {
            Intent intent = new Intent(this, SelectPlayerScreen.class);
            this.startActivityForResult(intent, REQUEST_ASSIGN_PLAYER);            
        }

    }
    
    /**
     * Returns false with no message when no course is selected, and false with a toast when no
     * players are selected. It returns true without touching slope or sss when the course has no
     * net score list. Otherwise every selected player must match a course entry, and each match
     * copies that entry's slope and sss onto the player.
     */
    private boolean validateAssignedPlayers() {
        boolean status = false;
        StringBuilder errorMsg = new StringBuilder();
        GolfCourse golfCourse = this.raldabexData.getSelectedGolfCourse();
        if (golfCourse != null) {
            List<NetScoreSystem> scoreList = golfCourse.getNetScoreList();
            if (this.raldabexData.getSelectedPlayers().isEmpty()) {
                Toast.makeText(this, R.string.no_players, Toast.LENGTH_SHORT).show();
            } else if (scoreList == null) {
                status = true;
            } else {
                for (GolfPlayer player : this.raldabexData.getSelectedPlayers()) {
                    boolean found = false;
                    for (NetScoreSystem score : scoreList) {
                        // A match needs both the depart colour and the sex to agree; the loop does
                        // not stop at a match, so when several entries match, the last one's slope
                        // and sss remain.
                        if ((player.getGolfDepart() == score.getPlayerColor()) && ((player.getSex() == score.getPlayerSex()))) {
                            player.setSlope(score.getSlopeValue());
                            player.setSss(score.getSssValue());
                            found = true;
                        }
                    }
                    if (!found) {
                        errorMsg.append(player.getName()).append(",");
                    }
                }
                // Example: unmatched players A and B build "A,B,", the change_settings text goes
                // in front, and the trailing comma is removed, giving that text followed by "A,B".
                if (errorMsg.length() > 0) { 
                    errorMsg.insert(0, this.getString(R.string.change_settings));
                    // The last comma is always the trailing one appended after the final name,
                    // since the prefix is inserted at the front.
                    errorMsg.deleteCharAt(errorMsg.lastIndexOf(","));
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    status = true;
                }
            }
        }
        return status;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = false;
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	            this.onClose();
	            status = true;
	            break;
	        }
	        default: {
	            status = super.onKeyDown(keyCode, event);
	            break;
	        }
        }
        return status;
    }
    
    /**
     * In edit mode Back clears the selected players, closes, and opens DetailsScreenNewDesign,
     * dropping the selection; otherwise it switches result storage and closes, as Go does.
     */
    private void onClose() {
        if (this.allowedToEdit) {
            this.raldabexData.getSelectedPlayers().clear();
            this.finish();
            this.startActivity(new Intent(this, DetailsScreenNewDesign.class));
        } else {
            this.raldabexData.changePlayersResultStorage();
            this.finish();
        }
    }
    
    /**
     * Binds each player to a row showing photo, name, index and depart colour, plus a delete icon
     * that opens the confirm dialog.
     */
    private class AssignListAdapter extends ArrayAdapter<GolfPlayer> {
        
        private Context context;
        
        public AssignListAdapter(Context context, List<GolfPlayer> playerList) {
            super(context, R.layout.players_screen_assign_list_row_layout, playerList);
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
        
            if (row == null) {
                // Rows are inflated only when no recycled view is passed in, so the block below
                // runs once per new row.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(AssignPlayerScreen.this.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.players_screen_assign_list_row_layout, null);
                
                // The listener is attached once per inflated row and reads the tag when clicked,
                // so a recycled row deletes the player it currently shows.
                final ImageView delBtn = (ImageView) row.findViewById(R.id.assign_list_create_btn);
                delBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        GolfPlayer player = getItem((Integer)delBtn.getTag());
                        AssignPlayerScreen.this.displayAlertDialog(player);
                    }
                });
            }
            GolfPlayer player = getItem(position);
            if (player != null) {
            	String pathToImage = player.getPathToImage();
            	if (pathToImage != null) {
                    ImageView playerPic =  (ImageView) row.findViewById(R.id.assign_list_player_pic);
                    // The stored image path is joined directly onto the data storage path, with no
                    // separator added.
                    String dataStoragePath = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
            		playerPic.setImageDrawable(Drawable.createFromPath(dataStoragePath+pathToImage));
            	} else {
            		((ImageView) row.findViewById(R.id.assign_list_player_pic)).setImageResource(R.drawable.unknown);
            	}
            	
                ImageView delBtn = (ImageView) row.findViewById(R.id.assign_list_create_btn);
                // The tag is rewritten on every bind so it follows the row's current position
                // after recycling.
                delBtn.setTag(new Integer(position));
                
                TextView nameLabel = (TextView) row.findViewById(R.id.assign_list_player_name);
                nameLabel.setText(player.getName());
                
                nameLabel = (TextView) row.findViewById(R.id.assign_list_index);
                nameLabel.setText(String.valueOf(player.getIndex()));
                
                ImageView firstDepartImage = (ImageView) row.findViewById(R.id.assign_list_first_depart);
                ImageView secondDepartImage = (ImageView) row.findViewById(R.id.assign_list_second_depart);
                
                TextView missingLabel = (TextView) row.findViewById(R.id.assign_list_missing);
                // A depart of -1 shows the missing label and clears both depart images; any other
                // value hides the label and sets both images to the same drawable.
                if (player.getGolfDepart() == -1) {
                    missingLabel.setVisibility(View.VISIBLE);
                    firstDepartImage.setImageDrawable(null);
                    secondDepartImage.setImageDrawable(null);
                } else {
                    missingLabel.setVisibility(View.GONE);
                    int departDrawable = this.getDepartDrawable(player.getGolfDepart());
                    firstDepartImage.setImageResource(departDrawable);
                    secondDepartImage.setImageResource(departDrawable);
                }
            } else {
                Log.e(TAG, "Player " + position + " is null.");
            }
            return row;
        }
        
        /**
         * Maps a DepartColor constant to its row icon, and colours not listed return -1.
         */
        private int getDepartDrawable(int iconIndex) {
            int drawableId;
            switch(iconIndex) {
                case DepartColor.BLACK: { 
                    drawableId = R.drawable.player_depart_black;
                    break;
                }
                case DepartColor.WHITE: {
                    drawableId = R.drawable.player_depart_white;
                    break;
                }
                case DepartColor.YELLOW: {
                    drawableId = R.drawable.player_depart_yellow;
                    break;
                }
                case DepartColor.RED: {
                    drawableId = R.drawable.player_depart_red;
                    break;
                }
                case DepartColor.BLUE: {
                    drawableId = R.drawable.player_depart_blue;
                    break;
                }
                case DepartColor.GOLD: {
                    drawableId = R.drawable.player_depart_gold;
                    break;
                }
                case DepartColor.GREEN: {
                    drawableId = R.drawable.player_depart_green;
                    break;
                }
                case DepartColor.ORANGE: {
                    drawableId = R.drawable.player_depart_orange;
                    break;
                }
                case DepartColor.PINK: {
                    drawableId = R.drawable.player_depart_pink;
                    break;
                }
                case DepartColor.SILVER: {
                    drawableId = R.drawable.player_depart_silver;
                    break;
                }
                case DepartColor.BROWN: {
                    drawableId = R.drawable.player_depart_brown;
                    break;
                }
                case DepartColor.GRAY: {
                    drawableId = R.drawable.player_depart_gray;
                    break;
                }
                default: {
                    drawableId = -1;
                    break;
                }
            }
            return drawableId;
        }
    };
}
