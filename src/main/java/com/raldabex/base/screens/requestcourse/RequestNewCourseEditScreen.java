/*
 * Shows a single text box for the caller to fill in, titled and typed from the intent extras and
 * prefilled from the input extra. Pressing Enter writes the edited text back into the same intent
 * under the same input key and returns it with RESULT_OK, so the caller reads the answer where it
 * put the old value. The return button and the back key both return RESULT_CANCELED with the
 * intent unchanged. The save button is hidden, so Enter is the only way to confirm.
 */
package com.raldabex.base.screens.requestcourse;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.screens.TopBarActivity;

public class RequestNewCourseEditScreen extends TopBarActivity implements View.OnClickListener {

	private DynamicTextView title;
	private EditText editText;

	private FrameLayout cancelButton;
	private FrameLayout saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.request_new_course_input_window_layout);
		
		String textTitle = getIntent().getStringExtra("com.raldabex.base.screens.requestcourse.title");
		
		title = (DynamicTextView) findViewById(R.id.request_new_course_input_screen_title);
		title.setText(textTitle);
		title.setTextSize(18);
		
		editText = (EditText) findViewById(R.id.request_new_course_input_screen_edit_box);
		
		// Falls back to plain text input when the caller sends no input type.
		int inputType = getIntent().getIntExtra("com.raldabex.base.screens.requestcourse.edit", InputType.TYPE_CLASS_TEXT);
		String userInput = getIntent().getStringExtra("com.raldabex.base.screens.requestcourse.input");
		
		editText.setInputType(inputType);
		editText.setText(userInput);
		
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN stops the key-up of the same Enter press from running
				// this a second time.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
			        if (keyCode == KeyEvent.KEYCODE_ENTER ) {
			      
			        	String userInput = editText.getText().toString();
						// Reuses the key read at creation, so the caller finds the result where it
						// put the original input.
						getIntent().putExtra("com.raldabex.base.screens.requestcourse.input", userInput);
						setResult(RESULT_OK, getIntent());
						RequestNewCourseEditScreen.this.finish();	
			          
			        	return true;
			        }
			    }
				return false;
			}
			
		});

		cancelButton = (FrameLayout) findViewById(R.id.request_new_score_input_screen_rtrn_btn);
		cancelButton.setOnClickListener(this);
		
		saveButton = (FrameLayout) findViewById(R.id.request_new_course_input_screen_save_btn);
		saveButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
		saveButton.setVisibility(View.INVISIBLE);

	}


	public void onClick(View v) {
		if (v.getId() == R.id.request_new_score_input_screen_rtrn_btn) {
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
		}
	}

	/**
	 * Overrides back so the result and intent are set explicitly before finishing; returning true
	 * consumes the key so the default back handling does not run too.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
