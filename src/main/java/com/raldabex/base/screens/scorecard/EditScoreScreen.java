/*
 * Lets the user enter a score and a putt count on the current hole for one to four players, using
 * a two-column picker. The players' results and the current hole come from the application's
 * shared RaldabexData, and a ScoreController reads and saves each player's result. Tapping a
 * player loads that player's stored result into both picker columns. Each later picker selection
 * is saved through the controller while allowedToSave is true. Hole-switch callbacks from the
 * bottom panel refresh the panel, the player view and the pickers; the exit paths set a result
 * code and finish.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.pickerview.UiPickerView;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.BottomControlListener;
import com.raldabex.base.screens.RotationActivity;
import com.raldabex.base.utils.DisplayUtils;

public class EditScoreScreen extends RotationActivity implements View.OnClickListener, BottomControlListener {

    private static final String TAG = EditScoreScreen.class.getSimpleName();
    private FrameLayout nextButton;
    private TextView backButton;
    private FrameLayout playerViewContainer;
    private ScoreEditBottomControlView bottomPanelView;
    private RaldabexData data;
    
    private AbsPlayerView playerView;
    private PlayerResult[] playerResultArray;
    private UiPickerView pickerView;
    private UiPickerScoreAdapter scoreAdapter;
    private UiPickerPuttAdapter puttAdapter;
    private UiPickerController uiPickerController;
    /**
     * Keeps the picker listeners from saving. It is cleared while the pickers are positioned from
     * stored results, so those selections are not written back, and it is set again afterwards and
     * in onResume.
     */
    private boolean allowedToSave;
    private ScoreController scoreController;
    /**
     * The last selection of each picker column. The putt listener reads currentScoreValue and the
     * score listener reads currentPuttValue, so each depends on the other column having reported a
     * selection.
     */
    private UiPickerScoreModel currentScoreValue;
    private String currentPuttValue;
	private boolean launchedFromNoSat;
	private boolean savedGameScoreView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_score_layout);
        getTopBar().setUsualLayout();
        // Both extras default to false when the launching intent does not carry them.
        launchedFromNoSat = getIntent().getBooleanExtra("com.raldabex.base.screens.FromNoSat", false);
        savedGameScoreView = getIntent().getBooleanExtra("com.raldabex.base.screens.SavedGameScoreView", false);
        data = ((RaldabexApplication) getApplication()).getRaldabexData();

        nextButton = (FrameLayout) findViewById(R.id.edit_score_next);  
        nextButton.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.edit_score_back_btn);
        backButton.setOnClickListener(this);
        // In the saved-game view both navigation buttons are hidden, so the bottom panel and the
        // score card button are the remaining ways to move.
        if(savedGameScoreView){
        	backButton.setVisibility(View.GONE);
        	nextButton.setVisibility(View.GONE);
        }
        playerResultArray = data.getPlayersResults();
        // The player view class is chosen by the number of player results, covering counts one
        // through four.
        if (playerResultArray.length == 1) {
        	playerView = new SinglePlayerView(getApplicationContext(), playerResultArray);
        } else if (playerResultArray.length == 2) {
        	playerView = new DualPlayerView(getApplicationContext(), playerResultArray);
        } else if (playerResultArray.length == 3) {
        	playerView = new TriplePlayerView(getApplicationContext(), playerResultArray);
        } else if (playerResultArray.length == 4) {
        	playerView = new QuadPlayerView(getApplicationContext(), playerResultArray);
        }
        
        playerViewContainer = (FrameLayout) findViewById(R.id.edit_score_player_view_container);
        // The composed view is added before the click listener is attached and the state is
        // refreshed.
        playerViewContainer.addView(playerView.composePlayerView());
        playerView.setClickListener(getClickListenerForPlayerView());
        playerView.refreshPlayerState();
        
        bottomPanelView = (ScoreEditBottomControlView) findViewById(R.id.edit_score_bottom_panel);
        bottomPanelView.setBottomControlListener(this);
        
        setBottomPanelViewData();
        
        scoreController = new ScoreController(this);
        
        pickerView = (UiPickerView)findViewById(R.id.ui_picker_view);
        uiPickerController = new UiPickerController(getApplicationContext());
        // Both adapters share one UiPickerController, which also supplies the default labels.
        // initPickerView must run after they exist, because its listeners use them.
        scoreAdapter = new UiPickerScoreAdapter(getApplicationContext(), uiPickerController);
        puttAdapter = new UiPickerPuttAdapter(getApplicationContext(), uiPickerController);
        initPickerView();
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		getTopBar().setCourseLabelSelected(true);
		allowedToSave = true;
	}

	private void initPickerView(){
		// The score column takes 68% of the display width and the putt column takes 26%. For a
		// width of 1000 px that gives 680 and 260 px, with the int cast truncating any fraction.
		int delta = DisplayUtils.getDisplayWidth(this);
        pickerView.addListView((int) (delta*0.68), scoreAdapter, new UiPickerView.ItemSelectorListener() {
            
            @Override 
            public void onItemSelected(View view, Object item) {
                UiPickerScoreModel scoreModel = (UiPickerScoreModel)item;
                currentScoreValue = scoreModel;
                
                // "X" marks a score that was not recorded and is treated as 0. The putt list is
                // refilled to fit the chosen score.
                int currScoreValue = 0;
                if(!scoreModel.scoreValue.equals("X"))
                    currScoreValue = Integer.parseInt(scoreModel.scoreValue);
                puttAdapter.fillValues(currScoreValue);
                
                // The default putt is set only when the putt column (index 1) exists. Scores above
                // 2 select "2", a score of 2 selects "1", a score of 1 selects "0", and 0 or "X"
                // selects nothing.
                if(pickerView.hasViewAt(1)) {
                    int val = currScoreValue;
                    String puttToSelect;
                    if(val > 2)
                        puttToSelect = "2";
                    else if(val > 0)
                        puttToSelect = String.valueOf(val-1);
                    else
                        puttToSelect = "";
                    if(!"".equals(puttToSelect)){
                        int position = puttAdapter.getPosition(puttToSelect);
                        pickerView.setSelection(position, 1);
                    }                   
                }
                
                // The save also requires a selected player and an existing putt column. A score of
                // 0 always saves putt 0, and any other score parses currentPuttValue.
                if(allowedToSave && playerView.isSelected() && pickerView.hasViewAt(1)){
                	int playerIndex = playerView.getSelectedPlayerIndex();
                	int score = currScoreValue;
                	int putt = score == 0 ? 0 : Integer.parseInt(currentPuttValue);
                	scoreController.savePlayerResult(playerIndex, score, putt, scoreModel.scoreTitle);
                }
            }
        }, uiPickerController.getDefaultScoreLabel());
        
        pickerView.addListView((int) (delta*0.26), puttAdapter, new UiPickerView.ItemSelectorListener() {          
            @Override
            public void onItemSelected(View view, Object item) {
                // A putt change is saved together with the last score selection. An "X" score is
                // saved as score 0 with putt 0, whatever putt was picked.
                currentPuttValue = (String)item;
                if(allowedToSave){
                	int playerIndex = playerView.getSelectedPlayerIndex();
                	int score = 0;
                	if(!currentScoreValue.scoreValue.equals("X"))
                		score = Integer.parseInt(currentScoreValue.scoreValue);
                	int putt = score == 0 ? 0 : Integer.parseInt(currentPuttValue);
                	scoreController.savePlayerResult(playerIndex, score, putt, currentScoreValue.scoreTitle);
                }
            }
        }, uiPickerController.getDefaultPuttLabel());
	}
	  
    /**
     * Does nothing when no course is selected. The hole number in data is zero-based and is shown
     * plus one, so index 0 appears as hole 1.
     */
    private void setBottomPanelViewData() {
        GolfCourse course = data.getSelectedGolfCourse();
        if (course != null) {
            Hole hole = course.getHoles().get(data.getCurrentHoleNumber());
            bottomPanelView.setHoleParams(
                    data.getCurrentHoleNumber() + 1,
                    hole.getHcp(),
                    hole.getPar());
        }
    }

    /**
     * Next saves the default players' results and returns RESULT_SCORE_CHANGED. In lite mode, when
     * getNextHoleIndex gives more than 4, the hole index is first set to getPreviousHoleIndex.
     * Back returns RESULT_OK without saving.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.edit_score_next) {
      	    scoreController.saveDefaultPlayersResult();
        	int indexToGo = data.getNextHoleIndex();
        	if(Loger.isLite(this) && indexToGo>4){
        		data.setHoleIndex(data.getPreviousHoleIndex());
        	}
            setResult(RESULT_SCORE_CHANGED);
            finish();
        } else if (v.getId() == R.id.edit_score_back_btn) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * In lite mode, when getNextHoleIndex gives more than 4, the hole index is set to
     * getPreviousHoleIndex and dialog 113 is shown with no refresh. Otherwise the score values,
     * bottom panel and player state are refreshed before the pickers are set from the stored
     * result.
     */
    public void onNextHoleSwitched(View v) {
        int indexToGo = data.getNextHoleIndex();
        if(Loger.isLite(this) && indexToGo>4){
        	data.setHoleIndex(data.getPreviousHoleIndex());
        	showDialog(113);        	
        } else {        	
	        scoreAdapter.refreshValues();
	        setBottomPanelViewData();
	        playerView.refreshPlayerState();
	        setPickerValues();
        }
    }

    /**
     * Mirrors onNextHoleSwitched. In lite mode, when getPreviousHoleIndex gives more than 4, the
     * index is set to getNextHoleIndex and the dialog is shown instead of refreshing.
     */
    public void onPreviousHoleSwitched(View v) {
    	int indexToGo = data.getPreviousHoleIndex();
        if(Loger.isLite(this) && indexToGo>4){
        	data.setHoleIndex(data.getNextHoleIndex());
        	showDialog(113);        	
        } else {     	
	        scoreAdapter.refreshValues();
	        setBottomPanelViewData();
	        playerView.refreshPlayerState();
	        setPickerValues();
        }
    }

    public void onHolePickerSelected(View v) {
    }
    
    public void onScoreCardButtonClicked(View v) {
    	getIntent().getBooleanExtra("com.raldabex.base.screens.FromScoreCard", false);    	
    		// Default results are saved first. The score card opens only when the screen was
    		// launched from neither the no-sat path nor the saved-game view, and
    		// FLAG_ACTIVITY_NO_HISTORY keeps that card out of the back stack. Every path then
    		// finishes with RESULT_SCORE_CHANGED.
    		scoreController.saveDefaultPlayersResult();    	
    	if(!launchedFromNoSat && !savedGameScoreView){
			Intent intent = new Intent(this, ScoreCardScreen.class);
			intent.putExtra("com.raldabex.base.screens.FromEditScore", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} 
    	setResult(RESULT_SCORE_CHANGED);
    	finish();
    }

   

    @Override
    protected void onRotate() {
    	// A rotation is handled like a score card button press. The view argument is not read, so
    	// null is passed.
    	onScoreCardButtonClicked(null);    	
    }
    
    public void setPlayerViewData(int playerIndex, String score, String scoreLabel, String total) {
        playerView.setPlayerViewData(playerIndex, score, scoreLabel, total);        
    }
    
    /**
     * On a player tap, that player's stored result for the current hole is loaded. Score 0 with
     * the not_recorded label selects the "X" entry and no putt, and score 0 with an empty label
     * selects the defaults. Otherwise the stored label and score are used: score 4 with 2 putts
     * selects (label, "4") and putt "2".
     */
    private View.OnClickListener getClickListenerForPlayerView() {
       return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {   
                int position;
                int playerIndex = playerView.getSelectedPlayerIndex();
                GameResult results = scoreController.getPlayerResultForCurrenHole(playerIndex);
                int score = results.getScore();
                int putt = results.getPutt();
                String scoreLabel = results.getScoreStr();
                UiPickerScoreModel scoreModel;
                String puttToSelect;
                if (score == 0 && scoreLabel.equals(getString(R.string.not_recorded))) {
                	scoreModel = new UiPickerScoreModel(getString(R.string.not_recorded), "X");
                	puttToSelect = "";
                } else if (score == 0 && "".equals(scoreLabel)) {
                	scoreModel = uiPickerController.getDefaultScoreLabel();
                	puttToSelect = uiPickerController.getDefaultPuttLabel();
                } else {
                	scoreModel = new UiPickerScoreModel(scoreLabel, String.valueOf(score));
                	puttToSelect = String.valueOf(putt);
                }
                // Saving is switched off around both setSelection calls so the listeners do not
                // write the loaded values back.
                allowedToSave = false;
                position = scoreAdapter.getPosition(scoreModel);               
                pickerView.setSelection(position, 0);
                position = puttAdapter.getPosition(puttToSelect);
                pickerView.setSelection(position, 1);
                allowedToSave = true;
            }
        };
    }
    
    /**
     * Positions both picker columns from the selected player's stored result on the new hole. It
     * uses the same three cases as the player click listener, with saving switched off for the
     * whole method.
     */
    private void setPickerValues() {
    	allowedToSave = false;
        int playerIndex = playerView.getSelectedPlayerIndex();
        GameResult results = scoreController.getPlayerResultForCurrenHole(playerIndex);
        int score = results.getScore();
        int putt = results.getPutt();
        String scoreLabel = results.getScoreStr();
        UiPickerScoreModel scoreModel;
        String puttToSelect;
        if (score == 0 && scoreLabel.equals(getString(R.string.not_recorded))) {
        	scoreModel = new UiPickerScoreModel(getString(R.string.not_recorded), "X");
        	puttToSelect = "";
        } else if (score == 0 && "".equals(scoreLabel)) {
        	scoreModel = uiPickerController.getDefaultScoreLabel();
        	puttToSelect = uiPickerController.getDefaultPuttLabel();
        } else {
        	scoreModel = new UiPickerScoreModel(scoreLabel, String.valueOf(score));
        	puttToSelect = String.valueOf(putt);
        }
        int position = scoreAdapter.getPosition(scoreModel);               
        pickerView.setSelection(position, 0);
        position = puttAdapter.getPosition(puttToSelect);
        pickerView.setSelection(position, 1);
        allowedToSave = true;
    }
    
}
