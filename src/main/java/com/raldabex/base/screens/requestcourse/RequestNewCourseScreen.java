/*
 * Collects the details of a golf course the user wants added, and emails them with any course
 * photos attached. Tapping a field label opens RequestNewCourseEditScreen with a title, an input
 * type and the current value; onActivityResult stores the returned text in the matching field and
 * redraws the label. When the screen is created, changeViewDynamically fills state and country
 * from the application's selected country, adds styled example hints, and removes rows depending
 * on the launch mode. Send requires course name, address and country, builds a plain-text request,
 * zips the course photo files and passes both to EmailUtils. The back button and the back key both
 * delete the photo files first.
 */
package com.raldabex.base.screens.requestcourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.utils.EmailUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each tappable label and both buttons use this activity as their click listener, so onClick tells
 * them apart by view id.
 */
public class RequestNewCourseScreen extends TopBarActivity implements View.OnClickListener
{
    /**
     * Intent extra keys: the launch mode is read by this screen, while the title, edit type and
     * input value are sent to the edit screen, and the input value also comes back from it.
     */
    public static final String INTENT_EXTRA_LAUNCH_MODE =
        "com.raldabex.base.screens.requestcourse.launch";
    public static final String INTENT_EXTRA_INPUT = 
        "com.raldabex.base.screens.requestcourse.input";
    public static final String INTENT_EXTRA_TITLE =
        "com.raldabex.base.screens.requestcourse.title";
    public static final String INTENT_EXTRA_EDIT =
        "com.raldabex.base.screens.requestcourse.edit";
    /**
     * Request codes for the edit screen, one per field; onActivityResult switches on these to know
     * which field the returned text belongs to.
     */
    public static final int REQUEST_EDIT_club_name = 100;
    public static final int REQUEST_EDIT_COURSE_NAME = 101;
    public static final int REQUEST_EDIT_HOLE_COUNT = 102;
    public static final int REQUEST_EDIT_COUNTRY_NAME = 103;
    public static final int REQUEST_EDIT_STATE_NAME = 104;
    public static final int REQUEST_EDIT_ADDRESS_NAME = 105;
    /**
     * Launch mode values read from INTENT_EXTRA_LAUNCH_MODE rather than request codes; they decide
     * which location rows stay visible.
     */
    public static final int REQUEST_FROM_COUNTRY_LIST = 200;
    public static final int REQUEST_FROM_COUNTRY_STATE_LIST = 201;
    public static final int REQUEST_FROM_GOLF_SELECTION_SCREEN = 202;
    /**
     * Separates the lines of the request text built by collectCourseRequest.
     */
    public static final String END_OF_LINE = "\n";
    /**
     * Container of the field rows; the country and state labels are removed from it in some launch
     * modes.
     */
    private LinearLayout buttonsLayot;
    private TextView golfClubNameLabel;
    private TextView courseNameLabel;
    private TextView holeCountLabel;
    private TextView addressLabel;
    private TextView stateLabel;
    private TextView countryLabel;
    private TextView photoLabel;
    private FrameLayout backButton;
    private FrameLayout sendButton;
    /**
     * One intent is reused for every field; each launch overwrites the same three extras, so no
     * value from an earlier field carries over.
     */
    private Intent editCourseIntent;
    /**
     * Field values as last confirmed by the user or prefilled from the selected country; an empty
     * string means "not given", and both the request builder and the validity check test against
     * "".
     */
    private String golfClubNameUserInput = "";
    private String courseNameUserInput = "";
    private String holeCountLabelUserInput = "";
    private String addressLabelUserInput = "";
    private String stateLabelUserInput = "";
    private String countryLabelUserInput = "";   
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up and listeners attached before changeViewDynamically runs, because it
        // writes into these labels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_new_course_layout);
        buttonsLayot = (LinearLayout)findViewById(R.id.request_course_screen_btn_container);
        golfClubNameLabel = (TextView)findViewById(R.id.club_name_label);
        courseNameLabel = (TextView)findViewById(R.id.request_new_course_screen_course_name_label);
        holeCountLabel = (TextView)findViewById(R.id.request_new_course_screen_hole_count_label);
        addressLabel = (TextView)findViewById(R.id.request_new_course_screen_address_label);
        stateLabel = (TextView)findViewById(R.id.request_new_course_screen_state_label);
        countryLabel = (TextView)findViewById(R.id.request_new_course_screen_country_label);
        photoLabel = (TextView)findViewById(R.id.request_new_course_screen_photo_btn);
        backButton = (FrameLayout)findViewById(R.id.request_new_course_screen_return_btn);
        sendButton = (FrameLayout)findViewById(R.id.request_new_course_screen_send_btn);
        editCourseIntent = new Intent(this, RequestNewCourseEditScreen.class);
        golfClubNameLabel.setOnClickListener(this);
        courseNameLabel.setOnClickListener(this);
        holeCountLabel.setOnClickListener(this);
        addressLabel.setOnClickListener(this);
        stateLabel.setOnClickListener(this);
        countryLabel.setOnClickListener(this);
        photoLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        
        changeViewDynamically();
    }
    
    /**
     * Prefills the location fields from the selected country, appends an example hint to each
     * field that is still empty, then removes rows according to the launch mode.
     */
    private void changeViewDynamically()
    {
        RaldabexApplication theApp = (RaldabexApplication)getApplication();
        RaldabexData raldabexData = theApp.getRaldabexData();  
        
        Country selectedCountry = raldabexData.getSelectedCountry();
        
        //decide which country/state was actually selected by the user
        boolean countryIsKnown = false;
        boolean stateIsKnown = false;
        // With no selected country, both flags stay false and the state and country labels get
        // example hints below instead.
        if (selectedCountry != null)
        {
            String text = selectedCountry.getName();
            // A selected entry marked as a state fills the state field and also looks up its
            // parent by id to fill the country field, so both become known.
            if (selectedCountry.isState())
            {
                // setText replaces the label with the name alone, so the span starts at length
                // minus name length, which is 0, and the whole label gets the input style.
                stateLabel.setText(text);
                Spannable span  = (Spannable)stateLabel.getText();
                span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                             (span.length() - text.length()), 
                             span.length(), 
                             Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The stored value is the label text, which at this point is just the selected
                // name; this is what isCourseRequestValid and the request text later see.
                stateLabelUserInput = stateLabel.getText().toString();
                stateIsKnown = true;
                
                // The parent is found through getService by the state's parent id; its name then
                // goes through the same style-and-store steps as the state.
                Country country = getService().findCountryById(selectedCountry.getParentId());
                text = country.getName();
                countryLabel.setText(text);
                span  = (Spannable)countryLabel.getText();
                span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                             (span.length() - text.length()), 
                             span.length(), 
                             Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                countryLabelUserInput = countryLabel.getText().toString();
                countryIsKnown = true;
            }
            else
            {
                // A selected entry that is not a state counts as a country only; the state field
                // stays empty and gets its hint.
                countryLabel.setText(text);
                Spannable span  = (Spannable)countryLabel.getText();
                span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                             (span.length() - text.length()), 
                             span.length(), 
                             Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                countryLabelUserInput = countryLabel.getText().toString();
                countryIsKnown = true;
            }    
        }
        
        // Each hint is appended after the existing label and two spaces, and the span covers only
        // the last text.length() characters. For a 10-character label plus "  (18)" the text is 16
        // long, so the example style runs from 12 to 16 and the label keeps its own style.
        String text = "(St Andrews)";
        golfClubNameLabel.setText(golfClubNameLabel.getText() + "  " + text);
        // The cast depends on the label holding spannable text after setText; the span start is
        // computed from the end, so it does not depend on how long the label resource is.
        Spannable span  = (Spannable)golfClubNameLabel.getText();
        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                     (span.length() - text.length()), 
                     span.length(), 
                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        
        text = "(Old course)";
        courseNameLabel.setText(courseNameLabel.getText() + "  " + text);
        span  = (Spannable)courseNameLabel.getText();
        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                     (span.length() - text.length()), 
                     span.length(), 
                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        
        text = "(18)";
        holeCountLabel.setText(holeCountLabel.getText() + "  " + text);
        span  = (Spannable)holeCountLabel.getText();
        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                     (span.length() - text.length()), 
                     span.length(), 
                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        
        text = "(Pilmour House, St Andre)";
        addressLabel.setText(addressLabel.getText() + "  " + text);
        span  = (Spannable)addressLabel.getText();
        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                     (span.length() - text.length()), 
                     span.length(), 
                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        
        // Hints are skipped for fields already filled from the selection, since those labels now
        // show the real value.
        if (stateIsKnown == false)
        {
            text = "(Fife)";
            stateLabel.setText(stateLabel.getText() + "  " + text);
            span  = (Spannable)stateLabel.getText();
            span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                         (span.length() - text.length()), 
                         span.length(), 
                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        if (countryIsKnown == false)
        {
            text = "(Scotland)";
            countryLabel.setText(countryLabel.getText() + "  " + text);
            span  = (Spannable)countryLabel.getText();
            span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Example), 
                         (span.length() - text.length()), 
                         span.length(), 
                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        // Without the extra, the mode defaults to REQUEST_FROM_COUNTRY_LIST, which keeps every
        // row.
        int launchMode = getIntent().getIntExtra(INTENT_EXTRA_LAUNCH_MODE, REQUEST_FROM_COUNTRY_LIST);
        switch(launchMode)
        {
            // Removing a row only hides it; any value prefilled above stays in the field and still
            // counts for validation and in the request text.
            case REQUEST_FROM_GOLF_SELECTION_SCREEN:
                buttonsLayot.removeView(countryLabel);
                buttonsLayot.removeView(stateLabel);
                break;
                
            case REQUEST_FROM_COUNTRY_STATE_LIST:
                buttonsLayot.removeView(countryLabel);
                break;
                
            case REQUEST_FROM_COUNTRY_LIST:
            default:
                break;
        }
    }
    
    /**
     * Field taps each put a title made from the edit string and the field name, an EditorInfo
     * input type, and the current value, then start the edit screen with the field's request code.
     * The hole count field is the only one that asks for a number input type.
     */
    public void onClick(View viewElement)
    {
        if (viewElement.getId() == R.id.club_name_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                                      getString(R.string.club_name));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, golfClubNameUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_club_name);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_course_name_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                    getString(R.string.course_name));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, courseNameUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_COURSE_NAME);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_hole_count_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                    getString(R.string.hole_count));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_CLASS_NUMBER);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, holeCountLabelUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_HOLE_COUNT);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_address_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                    getString(R.string.address));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, addressLabelUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_ADDRESS_NAME);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_state_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                    getString(R.string.state));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, stateLabelUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_STATE_NAME);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_country_label)
        {
            editCourseIntent.putExtra(INTENT_EXTRA_TITLE, getString(R.string.edit) + " " + 
                    getString(R.string.country));
            editCourseIntent.putExtra(INTENT_EXTRA_EDIT, EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME);
            editCourseIntent.putExtra(INTENT_EXTRA_INPUT, countryLabelUserInput);
            startActivityForResult(editCourseIntent, REQUEST_EDIT_COUNTRY_NAME);
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_photo_btn)
        {
            // Starts the photo screen without waiting for a result; the photos are found later on
            // external storage by file name prefix.
            startActivity(new Intent(this, RequestNewCourseTakePhotoScreen.class));
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_return_btn)
        {
            // Photo files are deleted before closing so an abandoned request leaves none behind.
            removeCoursePictures();
            finish();
        }
        else if (viewElement.getId() == R.id.request_new_course_screen_send_btn)
        {
            // Sending requires course name, address and country; otherwise a short toast is shown
            // and nothing is sent.
            if(isCourseRequestValid())
            {
                emailCourseRequest(collectCourseRequest());
            }
            else
            {
                Toast.makeText(this, R.string.missing_required, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes every file in the app's external root folder whose name starts with "course_pic".
     * This prefix also matches the "course_pic.zip" archive made by emailCourseRequest, so the
     * archive is removed too.
     */
    private void removeCoursePictures()
    {
        // The folder path is the external storage directory followed by the path returned by
        // FileUtils.rootExternal; emailCourseRequest builds the same path, which is how both find
        // the photos.
        File directory = new File(Environment.getExternalStorageDirectory().getPath()
                + FileUtils.rootExternal(this));
        if(directory.exists())
        {
            File[] files = directory.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File pathname)
                {
                    return pathname.getName().startsWith("course_pic");   
                }
            });
            
            for (File file : files)
            {
                file.delete();
            }
        }
    }
    
    /**
     * Builds one "Label: value" line per non-empty field, in a fixed order. For example, course
     * "Old course" and country "Scotland" alone give "Course name: Old course\nCountry:
     * Scotland\n"; empty fields add no line at all.
     */
    private String collectCourseRequest()
    {
        StringBuilder request = new StringBuilder();
        if (!"".equals(golfClubNameUserInput))
        {
            request.append("Golf club name: ").append(golfClubNameUserInput).append(END_OF_LINE);
        }
        
        if (!"".equals(courseNameUserInput))
        {
            request.append("Course name: ").append(courseNameUserInput).append(END_OF_LINE);
        }
        
        if (!"".equals(holeCountLabelUserInput))
        {
            request.append("Hole count: ").append(holeCountLabelUserInput).append(END_OF_LINE);
        }
        
        if (!"".equals(addressLabelUserInput))
        {
            request.append("Address: ").append(addressLabelUserInput).append(END_OF_LINE);
        }
        
        if (!"".equals(stateLabelUserInput))
        {
            request.append("State: ").append(stateLabelUserInput).append(END_OF_LINE);
        }
        
        if (!"".equals(countryLabelUserInput))
        {
            request.append("Country: ").append(countryLabelUserInput).append(END_OF_LINE);
        }
        
        return request.toString();
    }

    /**
     * Club name, hole count and state are optional; only these three fields must be non-empty for
     * the send button to go ahead.
     */
    private boolean isCourseRequestValid()
    {
        return !"".equals(courseNameUserInput) &&
               !"".equals(addressLabelUserInput) &&
               !"".equals(countryLabelUserInput);
    }

    /**
     * Zips the photo files, if any, into one archive in the same folder, then sends the email
     * whether or not an archive was made.
     */
    private void emailCourseRequest(String courseRequest)
    {
        File directory = new File(Environment.getExternalStorageDirectory().getPath()
                + FileUtils.rootExternal(this));
        
        // zipFile stays null when the folder is missing, the listing fails or no file matches, and
        // the email is then sent without an attachment.
        File zipFile = null;

        if(directory.exists())
        {
            final File[] files = directory.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File pathname)
                {
                    // This filter uses "course_pic_" with a trailing underscore, so the archive
                    // "course_pic.zip" itself is never added as an entry.
                    return pathname.getName().startsWith("course_pic_");   
                }
            });
            
            if(files != null)
            {
                try
                {
                    if(files.length > 0)
                    {
                        // The archive has a fixed name, so each send writes over the one made
                        // before.
                        zipFile = new File(directory, "course_pic.zip");  
                        final int BUFFER = 2048;                    
                        BufferedInputStream origin = null;
                        FileOutputStream dest = new FileOutputStream(zipFile);
                        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                        // One 2048-byte buffer is shared by all entries; each read copies at most
                        // that many bytes and passes them on using the count actually read.
                        byte data[] = new byte[BUFFER];  
                        
                        for (File file : files)
                        {
                            FileInputStream fi = new FileInputStream(file);
                            origin = new BufferedInputStream(fi, BUFFER);
                            // Entries are named by file name only, so the archive is flat with no
                            // folder paths.
                            ZipEntry entry = new ZipEntry(file.getName());
                            out.putNextEntry(entry);
                            int count;
                            while ((count = origin.read(data, 0, BUFFER)) != -1)
                            {
                                out.write(data, 0, count);
                            }
                            // Each source stream is closed after its entry is copied; closing the
                            // zip stream at the end finishes the archive and closes the file
                            // output as well.
                            origin.close();
                        }
                        out.close();
                    }
                }
                catch(Exception e)
                {
                    // Any failure while zipping is logged and then ignored, and the email step
                    // below still runs.
                    Log.e(getClass().getName(), "exception while creating zip archive for course pics", e);
                }
            }
        }
        
        // EmailUtils receives the request text as the body and the archive, possibly null, as the
        // attachment.
        EmailUtils.sendEmail(this, "support@courses.example", "Course request from app", courseRequest, zipFile);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String defaultText = "";
        // The input extra is read before the request code or result code is checked, for every
        // result.
        String userInput = data.getStringExtra(INTENT_EXTRA_INPUT);
        switch (requestCode)
        {
            case REQUEST_EDIT_club_name:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.club_name);
                    golfClubNameUserInput = userInput;
                    if (!"".equals(golfClubNameUserInput))
                    {
                        // The label now holds only the user's text, so the span from length minus
                        // input length covers all of it.
                        golfClubNameLabel.setText(golfClubNameUserInput);
                        Spannable span  = (Spannable)golfClubNameLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        // The label goes back to the plain field name from resources, not to the
                        // name plus hint that changeViewDynamically showed first.
                        golfClubNameLabel.setText(defaultText);
                    }
                }
                break;
            case REQUEST_EDIT_COURSE_NAME:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.course_name);
                    courseNameUserInput = userInput;
                    if (!"".equals(courseNameUserInput))
                    {
                        courseNameLabel.setText(userInput);
                        Spannable span  = (Spannable)courseNameLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        courseNameLabel.setText(defaultText);
                    }
                }
                break;
                
            case REQUEST_EDIT_HOLE_COUNT:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.hole_count);
                    holeCountLabelUserInput = userInput;
                    if (!"".equals(holeCountLabelUserInput))
                    {
                        holeCountLabel.setText(userInput);
                        Spannable span  = (Spannable)holeCountLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        holeCountLabel.setText(defaultText);
                    }
                }
                break;
                
            // A country typed here replaces any country prefilled from the selection, and it is
            // this value that validation and the request text use.
            case REQUEST_EDIT_COUNTRY_NAME:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.country);
                    countryLabelUserInput = userInput;
                    if (!"".equals(countryLabelUserInput))
                    {
                        countryLabel.setText(userInput);
                        Spannable span  = (Spannable)countryLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        countryLabel.setText(defaultText);
                    }
                }
                break;
                
            case REQUEST_EDIT_STATE_NAME:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.state);
                    stateLabelUserInput = userInput;
                    if (!"".equals(stateLabelUserInput))
                    {
                        stateLabel.setText(userInput);
                        Spannable span  = (Spannable)stateLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        stateLabel.setText(defaultText);
                    }
                }
                break;
                
            case REQUEST_EDIT_ADDRESS_NAME:
                if (resultCode == RESULT_OK)
                {
                    defaultText = getString(R.string.address);
                    addressLabelUserInput = userInput;
                    if (!"".equals(addressLabelUserInput))
                    {
                        addressLabel.setText(userInput);
                        Spannable span  = (Spannable)addressLabel.getText();
                        span.setSpan(new TextAppearanceSpan(this, R.style.RequestNewCourseScreenStyle_Input), 
                                     (span.length() - userInput.length()), 
                                     span.length(), 
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    else
                    {
                        addressLabel.setText(defaultText);
                    }
                }
                break;
                
            default:
                break;
        }
    }

    /**
     * The hardware back key deletes the photos in the same way as the return button, then passes
     * the event on to the superclass so normal back handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                removeCoursePictures();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
