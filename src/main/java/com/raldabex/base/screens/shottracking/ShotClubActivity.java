/*
 * Lets the user pick a club for a shot: it shows the shot length from the "distance" extra, fills
 * a grid with clubs, preselects the "selectedClubId" extra when it is not negative, and returns
 * the chosen club id.
 */
package com.raldabex.base.screens.shottracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.model.Club;
import com.raldabex.base.screens.BaseActivity;

import java.text.MessageFormat;

public class ShotClubActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shot_club);

        // MessageFormat formats the integer with locale grouping, so 1200 may appear as 1,200; a
        // missing extra shows 0.
        String shotLengthStr = MessageFormat.format("{0}: {1} {2}",
                getString(R.string.shot_length), getIntent().getIntExtra("distance", 0), getPrefMeasureUnitStr());
        ((TextView) findViewById(R.id.textViewDistance)).setText(shotLengthStr);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        ClubsGridAdapter gridAdapter = new ClubsGridAdapter(this);
        gridView.setAdapter(gridAdapter);

        long selectedClubId = getIntent().getLongExtra("selectedClubId", -1);
        if (selectedClubId >= 0) {
            gridAdapter.setSelectedClub(selectedClubId);
        }

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onSave(View view) {
        GridView gridView = (GridView) findViewById(R.id.gridView);
        Club selectedClub = ((ClubsGridAdapter) gridView.getAdapter()).getSelectedClub();

        // Sends -1 when no club is chosen; back and cancel finish without setting a result, so the
        // caller gets the default canceled result.
        setResult(Activity.RESULT_OK, new Intent().putExtra("selectedClubId",
                selectedClub != null ? selectedClub.getId() : -1L));
        finish();
    }

    public void onCancel(View view) {
        finish();
    }
}
