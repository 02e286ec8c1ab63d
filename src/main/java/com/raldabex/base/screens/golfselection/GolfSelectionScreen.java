/*
 * Screen for choosing a golf course from three tabs: courses nearest to the GPS position, a
 * country list (opening into states or regions and then courses), and saved favourites. Lists come
 * from the service and are turned into adapters with extra header rows (id -1, short name) whose
 * row indexes drive the alphabet bar. Service observer callbacks and AsyncTasks swap the list on
 * the UI thread. The fields mode and back record which list is showing and where the return button
 * goes. The last country, course and state row are kept in shared preferences so a list reopens at
 * the previous choice, and picking a course sets the game type from its hole count and opens the
 * details screen.
 */
package com.raldabex.base.screens.golfselection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.CourseAdditionalStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.model.hole.FavouriteGame;
import com.raldabex.base.observer.ObserverNotification;
import com.raldabex.base.screens.MapViewZoomAdapter;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.ZoomAdapter;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.golfnearest.NearestGolfListAdapter;
import com.raldabex.base.screens.requestcourse.RequestNewCourseScreen;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.gps.GpsLocationListener;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.ComparatorUtils;
import com.raldabex.base.utils.CountryUtils;
import com.raldabex.base.utils.DisplayUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

/**
 * Golf selection screen
 */
public class GolfSelectionScreen extends TopBarActivity implements Observer, CoursesTabPanel.OnClickListener,
        AdapterView.OnItemClickListener, GpsLocationListener {

    /**
     * Log tag used throughout this activity and its inner tasks.
     */
    protected static final String TAG = GolfSelectionScreen.class.getSimpleName();

    /**
     * Minimum gap in milliseconds (30 seconds) between background nearest-course lookups;
     * refreshNearest starts one only when more than this has passed since lastRefreshTime.
     */
    public static final long NEAREST_REFRESH_TIME = 30000L;

    /**
     * Which list is on screen; nearest-lookup results and the centre tab handler branch on it.
     */
    private enum Mode {

        Nearest, Countries, Courses, Favorites
    }

    /**
     * Where the return button leads: WelcomeScreen closes the activity, CountryList reloads the
     * countries, NearestList restores currentNearestList.
     */
    private enum BackTo {
        WelcomeScreen, CountryList, NearestList
    }

    /**
     * Application-wide data holding the selected country, selected course and current game type.
     */
    private RaldabexData raldabexData;
    private DynamicTextView countryLabel;
    private NearestMapView nearestMap;
    private TextView updateCoursesButton, nearestMapButton;
    private FrameLayout requestCourseButton, returnButton, navteqLogo;
    private ListView golfListView;
    private RaldabexService service;
    private AlphabetView alphabetBar;
    /**
     * Shared by the alphabet bar; scrolls the list to the header row of the tapped letter.
     */
    private View.OnClickListener alphapbetBarClickListener;

    private Mode mode = Mode.Countries;

    /**
     * Maps a header label (one letter, a region name never qualifies, or "#") to its row index in
     * the current adapter; each fill method replaces the map with a new one.
     */
    private HashMap<String, Integer> alphabetPositions = new HashMap<String, Integer>();

    /**
     * When true, a finished course update marks the selected country as updated in the app data,
     * but only with automatic updates on; loadGolfCourseData sets it before starting an update.
     */
    private boolean setAsUpdatePerformed;
    /**
     * Message returned by the course update, shown in the result dialog.
     */
    private String updateDialogContentMessage;
    /**
     * Read once in onCreate from shared preferences; decides whether opening a country may trigger
     * an update by itself.
     */
    private boolean automaticUpdatesOn;
    private CoursesTabPanel selectionBar;

    /**
     * Last nearest-course result; null until the first lookup finishes. Used by the map tap
     * handler, by the return button and passed to every GolfsAdapter.
     */
    private NearestGolfCourse[] currentNearestList;
    /**
     * Time of the last finished nearest lookup; every list tap also sets it, which postpones the
     * next automatic refresh by NEAREST_REFRESH_TIME.
     */
    private long lastRefreshTime = 0;

    /**
     * Prevents overlapping nearest lookups: set before a lookup task starts and cleared in its
     * onPostExecute.
     */
    private boolean isRefreshing = false;

    private BackTo back = BackTo.WelcomeScreen;

    /**
     * Set by a CoursesReloadRequired notification; the next loadGolfCourseData then forces an
     * update, and updateGolfcourses clears it.
     */
    private boolean coursesReloadRequired = false;

    /**
     * Message for the course status dialog; set in onCourses before showDialog and applied in
     * onCreateDialog and onPrepareDialog.
     */
    private String courseStatusMessage;

    // if true then country list contain it's states
    private boolean displayingCountryStates;

    /**
     * Wires views and listeners. All setup runs only when the activity is not already finishing;
     * onDestroy copes with that case by checking nearestMap for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.golf_selection_screen);
            // Data and service are taken from the application object, so every screen shares the
            // same instances.
            raldabexData = ((RaldabexApplication) getApplication()).getRaldabexData();
            service = ((RaldabexApplication) getApplication()).getRaldabexService();
            requestCourseButton = (FrameLayout) findViewById(R.id.golf_selection_screen_request_new_course_btn);
            requestCourseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent requestCourseIntent = new Intent(GolfSelectionScreen.this, RequestNewCourseScreen.class);
                    startActivity(requestCourseIntent);
                }
            });
            countryLabel = (DynamicTextView) findViewById(R.id.golf_selection_screen_country_name_label);
            countryLabel.setText(getString(R.string.golf_courses));
            countryLabel.setCursorVisible(false);
            // Return button
            returnButton = (FrameLayout) findViewById(R.id.golf_selection_screen_rtrn_btn);
            returnButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each non-welcome branch resets back to WelcomeScreen, so a second press of
                    // the return button closes the screen.
                    switch (back) {
                    case WelcomeScreen:
                        onClose();
                        break;
                    case CountryList:
                        // Clearing the flag before reloading makes fillCountryListView scroll to
                        // the saved country rather than to a saved state row.
                        displayingCountryStates = false;
                        loadCountryList();
                        back = BackTo.WelcomeScreen;
                        break;
                    case NearestList:
                        loadNearestList(currentNearestList);
                        back = BackTo.WelcomeScreen;
                        break;
                    default:
                        Log.e(TAG, "undefined value BackTo enum");
                    }
                }
            });

            golfListView = (ListView) findViewById(R.id.golf_list);
            // Removing the divider leaves row separation to the adapters' own layouts.
            golfListView.setDivider(null);
            golfListView.setOnItemClickListener(this);

            ((EditText) findViewById(R.id.editTextSearch)).addTextChangedListener(searchTextWatcher);

            // alphabet bar position click listener
            alphapbetBarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Letters with no header in the current list give null and are ignored, so
                    // tapping such a letter does nothing.
                    String label = ((AlphabetView) v).getClickedLetter();
                    Integer pos = alphabetPositions.get(label);
                    if (pos != null) {
                        // Offset 0 puts the header row at the very top of the list.
                        golfListView.setSelectionFromTop(pos, 0);
                    }
                }
            };

            alphabetBar = (AlphabetView) findViewById(R.id.alphabet_bar);
            alphabetBar.setAlphabetClickListener(alphapbetBarClickListener);
            // don't display alphabet bar on small screens and for some locales
            if (!couldDisplayAlphabetBar()) {
                alphabetBar.setVisibility(View.GONE);
                // Fast scrolling stands in for the hidden alphabet bar.
                golfListView.setFastScrollEnabled(true);
            }

            updateCoursesButton = (TextView) findViewById(R.id.golf_selection_screen_update_btn);
            updateCoursesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateGolfcourses();
                }
            });
            // Hidden until a country's course list is shown; loadGolfCourseData and the update
            // notification make it visible.
            updateCoursesButton.setVisibility(View.INVISIBLE);

            navteqLogo = (FrameLayout) findViewById(R.id.golf_selection_screen_navteq_logo);
            nearestMapButton = (TextView) findViewById(R.id.plan);
            nearestMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the list for the map and its logo; a course tap on the map swaps them
                    // back.
                    golfListView.setVisibility(View.INVISIBLE);
                    nearestMapButton.setVisibility(View.INVISIBLE);
                    nearestMap.setVisibility(View.VISIBLE);
                    navteqLogo.setVisibility(View.VISIBLE);
                }
            });
            nearestMapButton.setVisibility(View.INVISIBLE);

            nearestMap = (NearestMapView) findViewById(R.id.nearest_map);

            // Map setup runs on its own thread, so initMap proceeds alongside the rest of onCreate
            // rather than blocking the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nearestMap.initMap();
                }
            }).start();

            // check multi touch support
            if (Loger.isMultiTouchSuppurt(this)) {
                // Only on devices with multi-touch: pinch gestures are forwarded to the map as
                // zoom in and zoom out.
                ZoomAdapter zoomAdapter = new MapViewZoomAdapter();
                zoomAdapter.setZoomListner(new ZoomListener() {

                    @Override
                    public void in() {
                        nearestMap.zoomIn();
                    }

                    @Override
                    public void out() {
                        nearestMap.zoomOut();
                    }
                });
                nearestMap.setZoomAdapter(zoomAdapter);
            }

            // Map taps report a country id and course id. The handler runs on the UI thread, looks
            // for the matching entry in currentNearestList (skipping null entries), restores the
            // list view and handles it like a nearest-list tap. If nothing matches, the screen
            // stays on the map.
            nearestMap.setLisner(new NearestMapViewListner() {

                @Override
                public void onCourseSelected(final long countryId, final long courseId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (NearestGolfCourse nearest : currentNearestList) {

                                if (nearest != null) {
                                    GolfCourse course = nearest.getGolfCourse();
                                    if (course.getCountryId() == countryId && course.getId() == courseId) {

                                        golfListView.setVisibility(View.VISIBLE);
                                        nearestMapButton.setVisibility(View.VISIBLE);
                                        nearestMap.setVisibility(View.GONE);
                                        navteqLogo.setVisibility(View.GONE);
                                        onNearestCoursesItemClick(nearest);
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            });

            selectionBar = (CoursesTabPanel) findViewById(R.id.golf_selection_screen_top_bar);
            selectionBar.setOnClickListener(this);
            // The preference key comes from a string resource; the flag defaults to false when
            // never stored.
            SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
            automaticUpdatesOn = pref
                    .getBoolean(getString(com.raldabex.base.R.string.automatic_data_updates), false);
        }
    }

    /**
     * Returns true only when the screen is not flagged small and the default locale string is not
     * found inside either list. For example, "en_US" appears in neither, so the bar shows; "ru_RU"
     * appears in the first, so the bar is hidden and fast scroll is used.
     */
    protected boolean couldDisplayAlphabetBar() {
        boolean result = false;
        boolean screenSmall = getResources().getBoolean(R.bool.screen_small);
        if (!screenSmall) {
            String locales = "fa_AF, fa_IR, fil, fil_PH, ja_JP, ko_KR, ru_RU, zh_CN, zh_HANS, zh_HANS_CN, zh_HANT, zh_HANT_TW, zh_TW";
            String languages = "fa, fi, iw, ja, ko, ru, th, zh";
            // A substring test on comma-joined text, so a locale string matches whenever it occurs
            // anywhere in either list.
            if (!(locales.contains(Locale.getDefault().toString())
                    || languages.contains(Locale.getDefault().toString()))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        service.removeCountriesObserver(this);
        service.removeCoursesObserver(this);
        GpsReceiver.getInstance().removeLocationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GpsReceiver.getInstance().addLocationListener(this);
        service.addCountriesObserver(this);
        service.addCoursesObserver(this);
        Set<FavouriteGame> favouriteGamesSet = service.getFavouriteGamesSet(getApplicationContext());
        if (!favouriteGamesSet.isEmpty()) {
            selectionBar.setSelected(CoursesTabPanel.DRAW_RIGHT_SELECTED);
            onRightButtonClicked();
        } else {
            showAll();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (nearestMap != null) {
            nearestMap.destroy();
            ((EditText) findViewById(R.id.editTextSearch)).removeTextChangedListener(searchTextWatcher);
        }
        super.onDestroy();
    }

    /*
     * Show courses of the last selected country or the country list.
     */
    private void showAll() {
        // -1 means no course was ever saved; the country defaults to 0 when none was saved.
        int userSelectedCourseId = getUserSelectedCourse();
        int userSelectedCountryId = getUserSelectedCountry();
        // The saved country's courses reopen only when a course was saved and the country can
        // still be found; otherwise the country list is shown with the centre tab selected.
        if (userSelectedCourseId != -1) {
            Country country = service.findCountryById(userSelectedCountryId);
            if (country != null) {
                raldabexData.setSelectedCountry(country);
                loadGolfCourseData();
                return;
            }
        }

        back = BackTo.WelcomeScreen;
        selectionBar.setSelected(CoursesTabPanel.DRAW_CENTER_SELECTED);

        loadCountryList();
    }

    @Override
    public void update(Observable observable, Object data) {
        final ObserverNotification notification = (ObserverNotification) data;
        if (ObserverNotification.ObservableAction.CountryListChanged.equals(notification.getAction())) {
            // back is set on the notifying thread before the UI work is posted.
            back = BackTo.WelcomeScreen;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayingCountryStates = false;
                    alphabetBar.setVisibility(View.VISIBLE);
                    requestCourseButton.setVisibility(View.VISIBLE);
                    loadCountryList();
                }

            });

        } else if (ObserverNotification.ObservableAction.CountryCoursesUpdated.equals(notification.getAction())) {
            // CountryCoursesUpdated carries the updated course list as its data; the cast below
            // relies on that.
            back = BackTo.CountryList;
            runOnUiThread(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    updateCoursesButton.setVisibility(View.VISIBLE);
                    // Marks the country updated only when the update was started because the
                    // country was stale (setAsUpdatePerformed), not because its list was empty.
                    if (automaticUpdatesOn && setAsUpdatePerformed) {
                        RaldabexApplication theApp = (RaldabexApplication) GolfSelectionScreen.this.getApplication();
                        theApp.getRaldabexData().addCountryToUpdatedList(
                                GolfSelectionScreen.this.raldabexData.getSelectedCountry().getId());
                    }
                    List<GolfCourse> golfList = (List<GolfCourse>) notification.getData();
                    if (!CountryUtils.isJapan(raldabexData.getSelectedCountry())) { // sort all countries except for japan
                        Collections.sort(golfList, ComparatorUtils.getGolfCourseNameComparator());
                    }
                    // Japanese course lists keep the service's order and get no letter headers.
                    fillListView(golfList, !CountryUtils.isJapan(raldabexData.getSelectedCountry()));
                }
            });
        } else if (ObserverNotification.ObservableAction.CoursesReloadRequired.equals(notification.getAction())) {
            // No reload happens now; the flag makes the next course load fetch fresh data.
            coursesReloadRequired = true;
        }
    }

    /*
     * Load all courses for selected country
     */
    private void loadGolfCourseData() {
        // Chooses between the cached course list and a fresh update. Empty cache or a pending
        // reload always updates. With automatic updates on, a country not yet updated also
        // updates. Otherwise the cached list is sorted and shown. Example: automatic updates on,
        // 40 cached courses, country not yet updated, so setAsUpdatePerformed becomes true and the
        // list arrives later through the CountryCoursesUpdated notification.
        mode = Mode.Courses;
        long countryId = raldabexData.getSelectedCountry().getId();
        List<GolfCourse> golfCoursesList = service.getCourses(countryId);

        if (automaticUpdatesOn) {
            updateCoursesButton.setVisibility(View.VISIBLE);
            RaldabexApplication theApp = (RaldabexApplication) getApplication();
            boolean countryNotUpdated = theApp.getRaldabexData().checkIfCountryNotUpdated(countryId);
            if (golfCoursesList.isEmpty() || coursesReloadRequired) {
                setAsUpdatePerformed = false;
                // false here, so completing this forced update does not count as the country's
                // automatic update.
                updateGolfcourses();
            } else if (countryNotUpdated) {
                setAsUpdatePerformed = true;
                updateGolfcourses();
            } else {
                // Cached list shown directly, so the return button goes back to the countries.
                back = BackTo.CountryList;
                updateCoursesButton.setVisibility(View.VISIBLE);
                if (!CountryUtils.isJapan(raldabexData.getSelectedCountry())) { // sort all countries except for japan
                    Collections.sort(golfCoursesList, ComparatorUtils.getGolfCourseNameComparator());
                }
                fillListView(golfCoursesList, !CountryUtils.isJapan(raldabexData.getSelectedCountry()));
            }
        } else {

            if (golfCoursesList.isEmpty() || coursesReloadRequired) {
                updateGolfcourses();
            } else {
                back = BackTo.CountryList;
                updateCoursesButton.setVisibility(View.VISIBLE);
                if (!CountryUtils.isJapan(raldabexData.getSelectedCountry())) { // sort all countries except for japan
                    Collections.sort(golfCoursesList, ComparatorUtils.getGolfCourseNameComparator());
                }
                fillListView(golfCoursesList, !CountryUtils.isJapan(raldabexData.getSelectedCountry()));
            }

        }
    }

    // show, hide search field depends on list adapter
    private void setListAdapter(ListAdapter adapter) {
        // The search field is shown only for course lists (GolfsAdapter); every other list hides
        // it.
        golfListView.setAdapter(adapter);
        setSearchFieldVisibility(adapter instanceof GolfsAdapter);
    }

    // show or hide search field
    private void setSearchFieldVisibility(boolean visible) {
        EditText editText = (EditText) findViewById(R.id.editTextSearch);
        // Runs after the new adapter is set, so clearing the text makes the watcher filter a new
        // GolfsAdapter with an empty query.
        editText.setText("");
        findViewById(R.id.editTextSearch).setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            // Hides the soft keyboard so it does not stay open over a list without a search field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            // The first time a course list appears without nearest data, a lookup starts so the
            // adapter can later receive it; refreshNearest still applies its busy flag and
            // 30-second gap.
            if (currentNearestList == null) {
                refreshNearest();
            }
        }
    }

    /**
     * Builds course rows with headers. Clubs are left out. Courses whose name starts with a letter
     * keep the input order, with a header (name = that first character, id -1) each time the first
     * character changes; other names follow after a "#" header. Example: "Alpha", "Apex", "Birch",
     * "9 Hole" gives [A, Alpha, Apex, B, Birch, #, 9 Hole] and alphabetPositions {A=0, B=3, #=5}.
     */
    private void fillListView(List<GolfCourse> courses, boolean displayLetters) {
        alphabetPositions = new HashMap<String, Integer>();
        Set<String> lettersSet = new HashSet<String>();
        List<GolfCourse> listWithSymbolNames = new ArrayList<GolfCourse>();
        List<GolfCourse> listWithDigitNames = new ArrayList<GolfCourse>();
        // '~' is not a letter, so the first letter course always gets a header.
        char prevChar = '~';
        for (int i = 0; i < courses.size(); i++) {
            GolfCourse golfCourse = courses.get(i);
            if (!golfCourse.isClub()) {

                char curChar = golfCourse.getName().charAt(0);

                if (Character.isLetter(curChar)) {
                    lettersSet.add(String.valueOf(curChar).toUpperCase());

                    // add fake course to indicate letters
                    if (curChar != prevChar && displayLetters) {
                        GolfCourse fake = new GolfCourse();
                        fake.setName(String.valueOf(curChar));
                        fake.setId(-1);
                        listWithSymbolNames.add(fake);
                    }

                    listWithSymbolNames.add(golfCourse);
                    prevChar = curChar;
                } else {
                    listWithDigitNames.add(golfCourse);
                }
            }
        }
        // Appended after the letter section, so after concatenation "#" sits right before the
        // non-letter rows.
        if ((!listWithDigitNames.isEmpty()) && (displayLetters)) {
            GolfCourse fake = new GolfCourse();
            fake.setName("#");
            fake.setId(-1);
            listWithSymbolNames.add(fake);

        }

        GolfCourse[] array = listWithSymbolNames.toArray(new GolfCourse[0]);
        GolfCourse[] arrayWithDigits = listWithDigitNames.toArray(new GolfCourse[0]);
        GolfCourse[] fullArray = new GolfCourse[array.length + arrayWithDigits.length];
        System.arraycopy(array, 0, fullArray, 0, array.length);
        System.arraycopy(arrayWithDigits, 0, fullArray, array.length, arrayWithDigits.length);
        // Header rows are recognised by a one-character name together with id -1.
        for (int i = 0; i < fullArray.length; i++) {
            if (fullArray[i].getName().length() == 1 && fullArray[i].getId() == -1) {
                alphabetPositions.put(fullArray[i].getName(), i);
            }
        }

        // currentNearestList may still be null here if no nearest lookup has finished.
        GolfsAdapter golfListAdapter = new GolfsAdapter(getApplicationContext(), fullArray, currentNearestList);
        setListAdapter(golfListAdapter);

        // Scroll offset from a quarter of the display height, converted through DisplayUtils, so
        // the restored row appears below the top edge.
        int distanceFromTheTop = DisplayUtils.convertDipsToPixels(DisplayUtils.getDisplayHeight(this) / 4, this);
        // scroll to last user selected course
        int savedCourseId = getUserSelectedCourse();
        // Scrolls only when a course was saved; its row comes from the adapter.
        if (savedCourseId != -1) {
            int selection = golfListAdapter.getCoursePosition(savedCourseId);
            golfListView.setSelectionFromTop(selection, distanceFromTheTop);
        }
    }

    @SuppressWarnings("unchecked")
    private void fillCountryListView(Set<Country> countrySet, boolean displayLetters) {

        alphabetPositions = new HashMap<String, Integer>();
        Set<String> lettersSet = new HashSet<String>();
        TreeSet<Country> listWithSymbolNames = new TreeSet<Country>(
                ((TreeSet<Country>) countrySet).comparator());
        TreeSet<Country> listWithDigitNames = new TreeSet<Country>(
                ((TreeSet<Country>) countrySet).comparator());
        for (Country country : countrySet) {
            char first = country.getName().charAt(0);
            if (displayLetters) {
                if (Character.isLetter(first)) {
                    lettersSet.add(String.valueOf(first).toUpperCase());
                    listWithSymbolNames.add(country);
                } else {
                    listWithDigitNames.add(country);
                }
            } else {
                lettersSet.add(String.valueOf(first).toUpperCase());
                listWithSymbolNames.add(country);
            }
        }
        // country with name consisting of one letter (used for alphabet navigation)
        for (String letter : lettersSet) {
            Country fake = new Country();
            fake.setName(letter);
            fake.setId(-1);
            if (displayLetters) {
                listWithSymbolNames.add(fake);
            }
        }
        // country with name consisting of digit
        if ((!listWithDigitNames.isEmpty())) {
            Country fake = new Country();
            fake.setName("#");
            fake.setId(-1);
            if (displayLetters) {
                listWithDigitNames.add(fake);
            }
        }

        Country[] array = listWithSymbolNames.toArray(new Country[0]);
        Country[] arrayWithDigits = listWithDigitNames.toArray(new Country[0]);
        Country[] fullArray = new Country[array.length + arrayWithDigits.length];
        System.arraycopy(array, 0, fullArray, 0, array.length);
        System.arraycopy(arrayWithDigits, 0, fullArray, array.length, arrayWithDigits.length);
        for (int i = 0; i < fullArray.length; i++) {
            if (fullArray[i].getName().length() == 1 && fullArray[i].getId() == -1) {
                alphabetPositions.put(fullArray[i].getName(), i);
            }
        }
        CountryAdapter countryListAdapter = new CountryAdapter(getApplicationContext(), fullArray);
        setListAdapter(countryListAdapter);

        int distanceFromTheTop = DisplayUtils.convertDipsToPixels(DisplayUtils.getDisplayHeight(this) / 4, this);
        // In a state list the scroll target is a saved row index from
        // saveUserSelectedCountryState; otherwise it is the adapter's position for the saved
        // country id.
        if (displayingCountryStates) {
            golfListView.setSelectionFromTop(getUserSelectedState(), distanceFromTheTop);
        } else {
            int pos = countryListAdapter.getCountryPosition(getUserSelectedCountry());
            golfListView.setSelectionFromTop(pos, distanceFromTheTop);
        }
    }

    // Display japan states grouped by region
    private void fillJapanCountryListView(List<Country> countries) {
        // Expects states already sorted so each region is contiguous. A header with the region
        // name (id -1) is inserted whenever the region changes. Example: states in regions R1, R1,
        // R2 give [R1, s1, s2, R2, s3]. alphabetPositions is left empty, so alphabet taps do
        // nothing. An empty list leaves the current adapter untouched.
        if (!countries.isEmpty()) {
            alphabetPositions = new HashMap<String, Integer>();
            Set<String> lettersSet = new HashSet<String>();

            List<Country> finalList = new ArrayList<Country>();
            int prevRegionStringId = -1;
            for (Country country : countries) {
                int regionStringId = CountryUtils.getJapanRegionStringId(country.getId());
                if (regionStringId != prevRegionStringId) {
                    Country fake = new Country();
                    fake.setName(getString(regionStringId));
                    fake.setId(-1);
                    finalList.add(fake);
                }
                finalList.add(country);
                prevRegionStringId = regionStringId;
            }

            // Copied into an array because CountryAdapter takes one.
            Country[] countriesArray = new Country[finalList.size()];
            for (int i = 0; i < finalList.size(); i++) {
                countriesArray[i] = finalList.get(i);
            }
            CountryAdapter countryListAdapter = new CountryAdapter(getApplicationContext(), countriesArray);
            setListAdapter(countryListAdapter);

            int distanceFromTheTop = DisplayUtils.convertDipsToPixels(DisplayUtils.getDisplayHeight(this) / 4, this);
            if (displayingCountryStates) {
                golfListView.setSelectionFromTop(getUserSelectedState(), distanceFromTheTop);
            } else {
                int pos = countryListAdapter.getCountryPosition(getUserSelectedCountry());
                golfListView.setSelectionFromTop(pos, distanceFromTheTop);
            }
        }
    }

    private void saveUserSelectedCountry(int countryId) {
        // commit writes synchronously, so the value is stored before the next read.
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("courses_selected_country", countryId);
        editor.commit();
    }

    private int getUserSelectedCountry() {
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        // Defaults to 0 when no country was ever saved.
        int id = pref.getInt("courses_selected_country", 0);
        return id;
    }

    private void saveUserSelectedCourse(int courseId) {
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("courses_selected_golf", courseId);
        editor.commit();
    }

    private int getUserSelectedCourse() {
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        // -1 when no course was ever saved; callers treat it as "nothing selected".
        return pref.getInt("courses_selected_golf", -1);
    }

    private void saveUserSelectedCountryState(int listPosition) {
        // Stores a list row index, not an id, so it is meaningful only for the state list it came
        // from.
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("courses_selected_state", listPosition);
        editor.commit();
    }

    private int getUserSelectedState() {
        SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
        // -1 when no state row was saved.
        return pref.getInt("courses_selected_state", -1);
    }

    @SuppressWarnings("unchecked")
    private void fillFavouriteListView(Set<FavouriteGame> favouriteSet) {
        alphabetPositions = new HashMap<String, Integer>();
        Set<String> lettersSet = new HashSet<String>();
        TreeSet<FavouriteGame> listWithSymbolNames = new TreeSet<FavouriteGame>(
                ((TreeSet<FavouriteGame>) favouriteSet).comparator());
        TreeSet<FavouriteGame> listWithDigitNames = new TreeSet<FavouriteGame>(
                ((TreeSet<FavouriteGame>) favouriteSet).comparator());
        for (FavouriteGame favourite : favouriteSet) {
            char first = favourite.getCourseName().charAt(0);
            if (Character.isLetter(first)) {
                lettersSet.add(String.valueOf(first).toUpperCase());
                listWithSymbolNames.add(favourite);
            } else {
                listWithDigitNames.add(favourite);
            }
        }
        // fill course with name consisting of one letter - fake course for displaying alphabet bar
        for (String letter : lettersSet) {
            FavouriteGame fake = new FavouriteGame();
            fake.setCourseName(letter);
            fake.setId(-1);
            listWithSymbolNames.add(fake);
        }
        // fill course with name consisting of digit - fake course for displaying alphabet bar
        if ((!listWithDigitNames.isEmpty())) {
            FavouriteGame fake = new FavouriteGame();
            fake.setCourseName("#");
            fake.setId(-1);
            listWithDigitNames.add(fake);
        }

        FavouriteGame[] array = listWithSymbolNames.toArray(new FavouriteGame[0]);
        FavouriteGame[] arrayWithDigits = listWithDigitNames.toArray(new FavouriteGame[0]);
        FavouriteGame[] fullArray = new FavouriteGame[array.length + arrayWithDigits.length];
        System.arraycopy(array, 0, fullArray, 0, array.length);
        System.arraycopy(arrayWithDigits, 0, fullArray, array.length, arrayWithDigits.length);
        for (int i = 0; i < fullArray.length; i++) {
            if (fullArray[i].getCourseName().length() == 1 && fullArray[i].getId() == -1) {
                alphabetPositions.put(fullArray[i].getCourseName(), i);
            }
        }

        FavouriteGamesAdapter favouritesListAdapter = new FavouriteGamesAdapter(getApplicationContext(), fullArray);
        setListAdapter(favouritesListAdapter);
    }

    private void updateGolfcourses() {
        // Clears the reload flag first, so a reload request is consumed by this update.
        coursesReloadRequired = false;
        new UpdateGolfsTask().execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
        case DIALOG_ASK_GAME_TYPE: {
            dialog = getDialogBuilder(this).setMessage(R.string.select_game_type).setCancelable(false).setPositiveButton(
                    R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" plays the nine holes twice: the game type is set and the
                            // selected course adapted, then this screen finishes and the details
                            // screen opens. Without a selected course the dialog just closes.
                            raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_2_X_9_HOLES);
                            GolfCourse selectedGolfCourse = raldabexData.getSelectedGolfCourse();
                            // make sure that here we have course selected and can obtain it
                            if (selectedGolfCourse != null) {
                                selectedGolfCourse.adoptToNineHolesPlayedTwiceGame();
                                Intent intent = new Intent(GolfSelectionScreen.this, DetailsScreenNewDesign.class);
                                finish();
                                startActivity(intent);
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "No" plays a plain nine-hole game.
                    raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_9_HOLES);
                    Intent intent = new Intent(GolfSelectionScreen.this, DetailsScreenNewDesign.class);
                    finish();
                    startActivity(intent);
                }

            }).create();
        }
            break;
        case DIALOG_SHOW_COURSE_STATUS: {
            dialog = createDialogMessage(courseStatusMessage);
        }
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialogs are kept after their first creation, so the status message is set again each
        // time before showing.
        if (id == DIALOG_SHOW_COURSE_STATUS) {
            ((AlertDialog) dialog).setMessage(courseStatusMessage);
        }
    }

    @Override
    public void onCenterButtonClicked() {
        back = BackTo.WelcomeScreen;
        displayingCountryStates = false;
        if (!couldDisplayAlphabetBar()) {
            alphabetBar.setVisibility(View.GONE);
            golfListView.setFastScrollEnabled(true);
        } else {
            alphabetBar.setVisibility(View.VISIBLE);
        }
        requestCourseButton.setVisibility(View.VISIBLE);
        golfListView.setVisibility(View.VISIBLE);
        nearestMapButton.setVisibility(View.INVISIBLE);
        nearestMap.setVisibility(View.GONE);
        navteqLogo.setVisibility(View.GONE);
        if (Mode.Courses.equals(mode)) {
            loadCountryList();
        } else {
            showAll();
        }
    }

    @Override
    public void onLeftButtonClicked() {
        requestCourseButton.setVisibility(View.GONE);
        golfListView.setVisibility(View.VISIBLE);
        nearestMap.setVisibility(View.GONE);
        navteqLogo.setVisibility(View.GONE);

        GpsReceiver gps = GpsReceiver.getInstance();
        boolean gpsEnabled = gps.isGpsEnabled();

        if (gpsEnabled && (!isRefreshing)) { // start fetching nearest courses not in progress
            mode = Mode.Nearest;
            isRefreshing = true;
            updateCoursesButton.setVisibility(View.INVISIBLE);
            Log.d(TAG, "gps is enabled. Start fetching nearest courses");
            new UpdateNearestGolfCourse().execute();
        } else { // inform user about gps state
            Toast.makeText(this, getString(R.string.no_gps_cover), Toast.LENGTH_SHORT).show();
            selectionBar.setPreviousSelected();
        }

    }

    @Override
    public void onRightButtonClicked() {
        mode = Mode.Favorites;
        back = BackTo.WelcomeScreen;
        updateCoursesButton.setVisibility(View.INVISIBLE);
        requestCourseButton.setVisibility(View.INVISIBLE);
        golfListView.setVisibility(View.VISIBLE);
        nearestMapButton.setVisibility(View.INVISIBLE);
        nearestMap.setVisibility(View.GONE);
        navteqLogo.setVisibility(View.GONE);
        loadFavouritesList();
    }

    /*
     * Load favourites list view
     */
    private void loadFavouritesList() {
        fillFavouriteListView(service.getFavouriteGamesSet(getApplicationContext()));
    }

    /**
     * Sorts countries by the default locale's collation. With a Japanese default locale a
     * comparator that puts Japan before any other country is used instead and letter headers are
     * turned off. That comparator never returns 0, so no country is dropped as a duplicate.
     */
    private void loadCountryList() {
        mode = Mode.Countries;
        Log.i(TAG, "default locale is: " + Locale.getDefault());
        final Collator collator = Collator.getInstance(Locale.getDefault());
        updateCoursesButton.setVisibility(View.INVISIBLE);
        List<Country> countryList = service.getCountries(this);

        Comparator<Country> comparator = new Comparator<Country>() {
            @Override
            public int compare(Country object1, Country object2) {
                return collator.compare(object1.getName(), object2.getName());
            }
        };

        // Matches either the plain Japanese language locale or the Japanese locale for Japan.
        final boolean isJapan = (Locale.getDefault().equals(Locale.JAPANESE))
                || (Locale.getDefault().equals(Locale.JAPAN));
        if (isJapan) { // put Japan first
            comparator = new Comparator<Country>() {
                @Override
                public int compare(Country object1, Country object2) {
                    int result = 1;
                    if (CountryUtils.isJapan(object1)) {
                        result = -1;
                    } else if (CountryUtils.isJapan(object2)) {
                        result = 1;
                    }
                    return result;
                }
            };
        }
        // A TreeSet is required: fillCountryListView casts the set to read its comparator.
        Set<Country> set = new TreeSet<Country>(comparator);
        set.addAll(countryList);
        fillCountryListView(set, !isJapan);
    }

    private void loadNearestList(NearestGolfCourse[] list) {
        // Shows a given nearest list, for example the saved one when returning from a club's
        // courses.
        NearestGolfListAdapter adapter = new NearestGolfListAdapter(getApplicationContext(), list);
        setListAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lastRefreshTime = System.currentTimeMillis();
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof GolfCourse) {
            onCourseItemClick((GolfCourse) obj);
        } else if (obj instanceof Country) {
            onCountryItemClick((Country) obj, position);
        } else if (obj instanceof NearestGolfCourse) {
            onNearestCoursesItemClick((NearestGolfCourse) obj);
        } else if (obj instanceof FavouriteGame) {
            onFavouriteCoursesItemClick((FavouriteGame) obj);
        } else {
            Log.e(TAG, "Unknown type or null of element from AdapterView.");
            showDialog(DIALOG_ERROR_MESSAGE);
        }
    }

    /**
     * Header rows (id -1) are ignored. A country with states shows its states instead of courses:
     * sorted by collation, or for Japan by order and grouped by region. A country without states
     * is a leaf, so its courses load. The row position is saved only when the tap came from a
     * state list, so fillCountryListView can scroll back to it later. Example: tapping a state in
     * row 5 saves that state's id and row 5.
     */
    public void onCountryItemClick(Country country, int position) {
        if (country.getId() == -1) {
            return;
        }
        List<Country> states = service.getCountryStates(country.getId());
        if (!states.isEmpty()) {

            final Collator collator = Collator.getInstance(Locale.getDefault());
            displayingCountryStates = true;
            if (!CountryUtils.isJapan(country)) {
                Comparator<Country> defaultComparator = new Comparator<Country>() {
                    @Override
                    public int compare(Country object1, Country object2) {
                        return collator.compare(object1.getName(), object2.getName());
                    }
                };
                Set<Country> set = new TreeSet<Country>(defaultComparator);
                set.addAll(states);
                fillCountryListView(set, true);
            } else {
                Comparator<Country> japanComparator = new Comparator<Country>() {
                    @Override
                    public int compare(Country object1, Country object2) {
                        // The order field is used only when both states have a non-negative order;
                        // otherwise the names are compared by collation.
                        if ((object1.getOrder() >= 0) && (object2.getOrder() >= 0)) {
                            return object1.getOrder() > object2.getOrder() ? 1
                                    : (object1.getOrder() < object2.getOrder() ? -1 : 0);
                        } else {
                            return collator.compare(object1.getName(), object2.getName());
                        }
                    }
                };
                Collections.sort(states, japanComparator);
                fillJapanCountryListView(states);
            }
            // The parent country's id is saved, and back now returns to the country list.
            saveUserSelectedCountry((int) country.getId());
            back = BackTo.CountryList;
        } else {
            raldabexData.setSelectedCountry(country);
            loadGolfCourseData();
            if (displayingCountryStates) {
                saveUserSelectedCountry((int) country.getId());
                saveUserSelectedCountryState(position);
            } else {
                saveUserSelectedCountryState(-1);
                saveUserSelectedCountry((int) country.getId());
            }
        }
    }

    public void onCourseItemClick(GolfCourse course) {
        // Header rows are skipped; courses picked here are saved as the user's selection.
        if (course.getId() != -1) {
            onCourses(course, true);
        }
    }

    public void onNearestCoursesItemClick(NearestGolfCourse course) {
        // A club row opens a list of the club's courses from the service, and back then returns to
        // the nearest list; a plain course opens directly without saving it as the selection.
        if (course.getGolfCourse().isClub()) {
            long countryId = course.getGolfCourse().getCountryId();
            long courseId = course.getGolfCourse().getId();

            NearestGolfCourse[] clubCourses = service.findClubCourses(countryId, courseId);

            NearestGolfListAdapter adapter = new NearestGolfListAdapter(this, clubCourses);
            setListAdapter(adapter);
            back = BackTo.NearestList;
        } else {
            back = BackTo.WelcomeScreen;
            onCourses(course.getGolfCourse(), false);
        }
    }

    public void onFavouriteCoursesItemClick(FavouriteGame course) {
        // The course is looked up by course id and country id; a null result is handled by
        // onCourses.
        if (course.getId() != -1) {
            onCourses(service.findGolfCourseById(course.getCourseId(), course.getCountryId()), false);
        }
    }

    // Selected course is stored only when it is chosen from the courses list
    private void onCourses(GolfCourse course, boolean isForCoursesList) {
        // Courses marked SHOW_IN_LIST_AND_STOP only show their status message, or an error when it
        // is empty. Otherwise details are filled and the game type follows the hole count: 9 asks
        // for the type (lite builds go straight to nine holes), 18 and 6 map directly, and any
        // other count, for example 27, becomes GAME_TYPE_UNKNOWN. This screen then finishes and
        // the details screen opens.
        if (course == null) {
            Loger.e("GolfCourse is null from method GolfSelectionScreen.onCourses(...).");
            showDialog(DIALOG_ERROR_MESSAGE);
        } else {
            CourseAdditionalStatuses courseAdditionalStatus = course.getCourseAdditionalStatus();
            if (courseAdditionalStatus == CourseAdditionalStatuses.SHOW_IN_LIST_AND_STOP) {
                courseStatusMessage = course.getStatusMessage();
                if (courseStatusMessage == null || "".equals(courseStatusMessage)) {
                    showDialog(DIALOG_ERROR_MESSAGE);
                } else {
                    showDialog(DIALOG_SHOW_COURSE_STATUS);
                }
            } else {
                // A false result means the details could not be filled; the error dialog is shown
                // and no course is selected.
                boolean filled = service.fillCourseDetails(this, course);
                if (filled) {
                    raldabexData.setSelectedGolfCourse(course);
                    if (isForCoursesList) {
                        saveUserSelectedCourse((int) course.getId());
                        displayingCountryStates = false;
                    } else {
                        // Courses reached from the nearest or favourite lists set the selected
                        // country from the course's own country id.
                        raldabexData.setSelectedCountry(service.findCountryById(course.getCountryId()));
                    }
                    int holesNumber = course.getHoles().size();
                    if (holesNumber == 9) {
                        if (Loger.isLite(this)) {
                            raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_9_HOLES);
                            Intent intent = new Intent(GolfSelectionScreen.this, DetailsScreenNewDesign.class);
                            finish();
                            startActivity(intent);
                        } else {
                            showDialog(DIALOG_ASK_GAME_TYPE);
                        }
                    } else {
                        if (holesNumber == 18) {
                            raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_18_HOLES);
                        } else if (holesNumber == 6) {
                            raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_6_HOLES);
                        } else {
                            raldabexData.setCurrentGameType(RaldabexData.GAME_TYPE_UNKNOWN);
                        }
                        Intent intent = new Intent(GolfSelectionScreen.this, DetailsScreenNewDesign.class);
                        finish();
                        startActivity(intent);
                    }

                } else {
                    showDialog(DIALOG_ERROR_MESSAGE);
                }
            }
        }
    }

    @Override
    public void onGpsLocationChanged(Location location) {

        if (golfListView == null) {
            Log.e(TAG, "Error: golfListView is null");
        } else {
            nearestMap.setGPS(location.getLatitude(), location.getLongitude());
            if (golfListView.getVisibility() == View.VISIBLE) {
                refreshNearest();
            }
        }
    }

    /**
     * Starts a silent lookup when none is running and the last one is older than
     * NEAREST_REFRESH_TIME. Example: last refresh at 0 s; a fix at 20 s is skipped, while a fix at
     * 31 s starts a lookup.
     */
    private void refreshNearest() {
        if (!isRefreshing) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastRefreshTime > NEAREST_REFRESH_TIME) {
                isRefreshing = true;

                new UpdateSimpleNearestGolfCourse().execute();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            onClose();
        }
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    private void onClose() {
        // Finishes this screen and starts the welcome screen.
        finish();
        Intent iWelcomeScreen = new Intent(this, WelcomeScreen.class);
        startActivity(iWelcomeScreen);
    }

    /**
     * The main search logic implemented here
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ListAdapter adapter = golfListView.getAdapter();
            if (adapter instanceof GolfsAdapter) {
                ((GolfsAdapter) adapter).getFilter().filter(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do

        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do
        }
    };

    // Updates golf courses of the selected country in background, then shows the result in a dialog
    private class UpdateGolfsTask extends AsyncTask<Void, Void, String> {

        /**
         * Shown while the service updates courses; dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(GolfSelectionScreen.this, "", getString(R.string.loading_wait));
        }

        @Override
        protected String doInBackground(Void... params) {
            String theResult = service.updateCourses(getApplicationContext(), raldabexData.getSelectedCountry().getId(),
                    true);
            return theResult;
        }

        @Override
        protected void onPostExecute(String result) {
            back = BackTo.CountryList;
            try {
                progressDialog.dismiss();
                updateDialogContentMessage = result;
                AlertDialog dialog = getDialogBuilder(GolfSelectionScreen.this).setTitle(
                        getResources().getString(R.string.update_info)).setPositiveButton(
                        R.string.ok, null).create();
                View view = getLayoutInflater().inflate(R.layout.golf_course_update_box_layout, null);
                dialog.setView(view);
                TextView tv = (TextView) view.findViewById(R.id.message);
                tv.setText(updateDialogContentMessage);
                dialog.show();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "exception on progress dialog dismiss", e);
            }
        }
    }

    /**
     * The lookup started from the nearest tab: it adds a progress dialog, hides the alphabet bar
     * and checks network state. When it finishes it shows the map button and warns when the device
     * is offline and has no satellites.
     */
    private class UpdateNearestGolfCourse extends UpdateSimpleNearestGolfCourse {

        private ProgressDialog progressDialog;
        private boolean isOnline;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(GolfSelectionScreen.this, "", getString(R.string.loading) + "...");
            alphabetBar.setVisibility(View.GONE);
        }

        @Override
        protected NearestGolfCourse[] doInBackground(Void... params) {
            // The network check runs on the background thread next to the lookup.
            isOnline = Loger.isOnline(getApplicationContext());
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(NearestGolfCourse[] result) {
            back = BackTo.WelcomeScreen;

            // The parent shows the list (mode is Nearest) and clears isRefreshing before the
            // progress dialog is dismissed.
            super.onPostExecute(result);
            progressDialog.dismiss();
            nearestMapButton.setVisibility(View.VISIBLE);
            // The warning appears only when the device is offline and the GPS receiver reports
            // fewer than 1 satellite.
            if (!isOnline && GpsReceiver.getInstance().getLatestSatelliteNumber() < 1) {
                createCenteredDialogMessage(GolfSelectionScreen.this.getString(R.string.gps_do_not_ready_nearby))
                        .show();
            }
            isRefreshing = false;
        }
    }

    /**
     * Silent nearest lookup with no progress UI, used for refreshes driven by location changes.
     */
    private class UpdateSimpleNearestGolfCourse extends AsyncTask<Void, Void, NearestGolfCourse[]> {
        @Override
        protected NearestGolfCourse[] doInBackground(Void... params) {
            return service.findNearestCourses();
        }

        @Override
        protected void onPostExecute(final NearestGolfCourse[] result) {
            currentNearestList = result;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nearestMap.setMarkers(result);
                }
            }).start();
            if (Mode.Nearest.equals(mode)) {
                NearestGolfListAdapter adapter = new NearestGolfListAdapter(getApplicationContext(), result);
                setListAdapter(adapter);
            } else if (Mode.Courses.equals(mode)) {

                ListAdapter adapter = golfListView.getAdapter();
                // The adapter may have changed since the lookup started, so it is checked again
                // before the cast.
                if (adapter instanceof GolfsAdapter) {
                    ((GolfsAdapter) golfListView.getAdapter()).setNearestCourses(currentNearestList);
                }
            }
            lastRefreshTime = System.currentTimeMillis();
            isRefreshing = false;
        }
    }

}
