/*
 * Drives the player screens under Robolectric: the home player list and editor, the round's
 * assign, select and edit screens, the photo sources, and the index and tee pickers. freshApp and
 * endProcess reset the app's RaldabexData and RaldabexServiceImpl singletons around each test;
 * MyBagTest uses them the same way. Screens are chained by hand: next builds the activity the
 * previous one started from its intent, and returnTo hands a finished child's result back, so each
 * started screen is taken with next and, once finished, with returnTo. Players and courses are
 * seeded through the service and CourseDAOImpl, and the Contacts provider answers the
 * contact-photo queries.
 */
package com.raldabex.base.screens.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.dao.CourseDAOImpl;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.model.TestHoleData;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.RaldabexServiceImpl;
import com.raldabex.base.utils.GameUtils;

import stubs.server.DataServer;

/**
 * Players from the home screen and a round's assigned players, with the player editor's index and
 * tee rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/**
	 * Sex and tee codes as stored with setSex and setGolfDepart; the tee codes are also what
	 * SpinnerModel.getColor returns.
	 */
	private static final int MAN = 1, WOMAN = 0, WHITE = 1, YELLOW = 2, RED = 3, BLUE = 4, GOLD = 5;

	private RaldabexApplication app;
	private RaldabexService service;
	private RaldabexData data;

	/**
	 * Starts the test as a new process would: the application is made again, with new data and a
	 * new service on the test's own files and database.
	 */
	public static RaldabexApplication freshApp() throws Exception {
		// endProcess first, so onCreate below builds new singletons instead of reusing the
		// previous test's.
		endProcess();
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// onCreate runs again on the same application object Robolectric made.
		app.onCreate();
		return app;
	}

	/** Drops the app's data and service singletons, which Robolectric keeps from test to test. */
	public static void endProcess() throws Exception {
		for (Class<?> type : new Class<?>[] { RaldabexData.class, RaldabexServiceImpl.class }) {
			// Each class keeps its singleton in a static field named instance; getDeclaredField
			// throws NoSuchFieldException if that field is renamed.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = freshApp();
		service = app.getRaldabexService();
		data = app.getRaldabexData();
		Host.start();
	}

	@After
	public void tearDown() throws Exception {
		endProcess();
	}

	@Test
	public void homePlayersAreCreatedEditedAndDeleted() throws Exception {
		HomeSelectPlayerScreen players = fromHome();
		ListView list = (ListView) players.findViewById(R.id.home_players_screen_list);
		// A fresh database holds no players.
		assertEquals(0, list.getCount());

		players.findViewById(R.id.home_players_screen_pick_label).performClick();
		HomeEditPlayerScreen edit = next(players, HomeEditPlayerScreen.class);
		((TextView) edit.findViewById(R.id.players_screen_player_name)).setText("Ann");
		pick(edit, 0, "12");
		pick(edit, 1, "3");
		// Column 0 holds the whole part and column 1 the fraction, giving 12.3.
		assertEquals("12.3", text(edit, R.id.player_screen_index_label_value));
		// Source 0 is the camera; its EXTRA_OUTPUT uri is where the photo goes, and crop later
		// expects it as the crop request's data.
		Uri capture = pictureSource(edit, 0, MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture answers with an empty intent, since the photo is at the output uri.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Bitmap photo = crop(edit, capture);
		// On this editor the pick label saves and finishes the screen.
		edit.findViewById(R.id.home_players_screen_pick_label).performClick();
		returnTo(players, edit);

		GolfPlayer ann = service.getAllPlayers(app).get(0);
		// The photo is stored under players_data/<id>/<id>_<name>, relative to getDataStoragePath.
		String path = "players_data/" + ann.getId() + "/" + ann.getId() + "_Ann";
		assertEquals(path, ann.getPathToImage());
		assertTrue(new File(app.getDataStoragePath() + path).exists());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann 12.3", text(row, R.id.home_players_screen_list_name) + " " + text(row, R.id.home_players_screen_list_index));
		// The width matches the 90 px crop result, showing the row loaded the saved photo.
		assertEquals(photo.getWidth(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.home_players_screen_list_photo_pic)).getDrawable()).getBitmap().getWidth());

		// a new name is kept even when the photo file has gone
		new File(app.getDataStoragePath() + path).delete();
		// A null view still reaches the list's click listener, which only needs the position.
		list.performItemClick(null, 0, 0);
		edit = next(players, HomeEditPlayerScreen.class);
		assertEquals("12.3", text(edit, R.id.player_screen_index_label_value));
		((TextView) edit.findViewById(R.id.players_screen_player_name)).setText("Anne");
		edit.findViewById(R.id.home_players_screen_pick_label).performClick();
		returnTo(players, edit);
		assertEquals("Anne", text(list.getAdapter().getView(0, null, list), R.id.home_players_screen_list_name));

		// a player of a saved round is hidden, any other one removed
		selectCourse(TestHoleData.getHoleXml(4));
		data.getSelectedPlayers().add(service.getAllPlayers(app).get(0));
		data.createPlayersResultsStorage();
		// Saving the game with the player selected ties that player to a saved round.
		GameUtils.saveCurrentGame(data, app);
		GolfPlayer bob = player("Bob", MAN, WHITE, false);
		players = fromHome();
		list = (ListView) players.findViewById(R.id.home_players_screen_list);
		// Two rows: the renamed player and the new one.
		assertEquals(2, list.getCount());
		deleteFromMenu(list, 0);
		// Both deletes hit row 0, as the second player moves up after the first is gone.
		deleteFromMenu(list, 0);
		assertEquals(0, list.getCount());
		assertEquals("Anne", service.getPlayerById(ann.getId(), app).getName());
		// The round's player stays stored but hidden; the other is removed and looks up as null.
		assertTrue(service.getPlayerById(ann.getId(), app).isHidden());
		assertNull(service.getPlayerById(bob.getId(), app));
	}

	@Test
	public void photoComesFromGalleryOrContact() throws Exception {
		// Registered under the contacts authority, so the app's contact queries reach the Contacts
		// class below.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		HomeSelectPlayerScreen players = fromHome();
		players.findViewById(R.id.home_players_screen_pick_label).performClick();
		HomeEditPlayerScreen edit = next(players, HomeEditPlayerScreen.class);
		// Source 1 is the gallery.
		Intent gallery = pictureSource(edit, 1, Intent.ACTION_GET_CONTENT);
		assertEquals("image/*", gallery.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The gallery answers with the image uri, which the crop request must carry.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
		crop(edit, image);

		// Source 2 is a contact.
		Intent contacts = pictureSource(edit, 2, Intent.ACTION_PICK);
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 5)));
		// peek leaves the crop request queued for crop to take.
		IntentForResult cropping = shadowOf(edit).peekNextStartedActivityForResult();
		File written = new File(cropping.intent.getData().getPath());
		// The contact photo is written to a tmp_contact_ file, which the crop request points at.
		assertTrue(written.getName().startsWith("tmp_contact_") && written.length() > 0);
		Bitmap photo = crop(edit, cropping.intent.getData());
		// The editor shows the very bitmap returned by the crop.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.player_picture)).getDrawable()).getBitmap());
	}

	@Test
	public void assignsUpToFourPlayersAndGoesToTheMap() throws Exception {
		player("Ann", MAN, YELLOW, true);
		GolfPlayer bob = player("Bob", MAN, WHITE, false);
		selectCourse(TestHoleData.getHoleXml(4));
		AssignPlayerScreen assign = Robolectric.buildActivity(AssignPlayerScreen.class,
				new Intent(app, AssignPlayerScreen.class)).setup().get();
		ListView list = (ListView) assign.findViewById(R.id.players_screen_list);
		// The assigned player is in the round from the start.
		assertEquals("Ann", text(row(list, 0), R.id.assign_list_player_name));

		// a stored player, given the course's yellow tee
		assign.findViewById(R.id.assign_players_screen_footer_view).performClick();
		SelectPlayerScreen select = next(assign, SelectPlayerScreen.class);
		ListView stored = (ListView) select.findViewById(R.id.select_players_list);
		// Only the unassigned stored player is offered.
		assertEquals(1, stored.getCount());
		stored.performItemClick(null, 0, 0);
		EditPlayerScreen edit = next(select, EditPlayerScreen.class);
		assertEquals("Bob", text(edit, R.id.players_screen_player_name));
		// Editing a stored player offers Cancel.
		assertEquals(app.getString(R.string.cancel), text(edit, R.id.create_player_cancel_btn_label));
		// Column 3 is the tee column; tee finds the row for the colour.
		pick(edit, 3, tee(edit, YELLOW));
		edit.findViewById(R.id.create_player_screen_ok_button).performClick();
		returnTo(select, edit);
		returnTo(assign, select);
		// The chosen player joins the round second, after the assigned one.
		assertEquals(YELLOW, data.getSelectedPlayers().get(1).getGolfDepart());

		// with every stored player assigned, the picker goes straight to a new player
		for (String name : new String[] { "Cid", "Dan" }) {
			assign.findViewById(R.id.assign_players_screen_footer_view).performClick();
			select = next(assign, SelectPlayerScreen.class);
			// With no stored player left to offer, the select screen starts the editor at once, so
			// next is taken from it without a tap.
			edit = next(select, EditPlayerScreen.class);
			((TextView) edit.findViewById(R.id.players_screen_player_name)).setText(name);
			edit.findViewById(R.id.create_player_screen_ok_button).performClick();
			returnTo(select, edit);
			returnTo(assign, select);
		}
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, assign.findViewById(R.id.assign_players_screen_footer_view).getVisibility());
		// The last player created is stored with the yellow tee without one being chosen.
		assertEquals(YELLOW, service.getAllPlayers(app).get(3).getGolfDepart());

		// removal asks first
		row(list, 3).findViewById(R.id.assign_list_create_btn).performClick();
		// Negative keeps the player in the round.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, list.getCount());
		row(list, 3).findViewById(R.id.assign_list_create_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Positive drops the player from the round, freeing the footer.
		assertEquals(3, data.getSelectedPlayers().size());
		assertEquals(View.VISIBLE, assign.findViewById(R.id.assign_players_screen_footer_view).getVisibility());

		// the lite edition starts at the first hole
		data.setHoleIndex(5);
		assign.findViewById(R.id.players_screen_go_btn).performClick();
		assertEquals(MapViewActivity.class.getName(), shadowOf(assign).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, data.getCurrentHoleNumber());
		// Go stores the round's players as assigned and leaves the removed one unassigned.
		assertTrue(service.getPlayerById(bob.getId(), app).isAssigned());
		assertFalse(service.getAllPlayers(app).get(3).isAssigned());
	}

	@Test
	public void teeNotOnTheCourseIsNamedUntilChanged() throws Exception {
		player("Ann", WOMAN, GOLD, true);
		selectCourse(TestHoleData.getHoleXml(4));
		AssignPlayerScreen assign = Robolectric.buildActivity(AssignPlayerScreen.class,
				new Intent(app, AssignPlayerScreen.class)).setup().get();
		ListView list = (ListView) assign.findViewById(R.id.players_screen_list);
		assign.findViewById(R.id.players_screen_go_btn).performClick();
		// Go is refused with a toast naming the player, and no screen starts.
		assertEquals(app.getString(R.string.change_settings) + "Ann", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(assign).getNextStartedActivity());

		list.performItemClick(null, 0, 0);
		EditPlayerScreen edit = next(assign, EditPlayerScreen.class);
		// Editing a round player from the assign list offers Delete instead of Cancel.
		assertEquals(app.getString(R.string.delete), text(edit, R.id.create_player_cancel_btn_label));
		pick(edit, 3, tee(edit, RED));
		edit.findViewById(R.id.create_player_screen_ok_button).performClick();
		returnTo(assign, edit);
		// The new tee is saved to storage, so Go then starts the map.
		assertEquals(RED, service.getAllPlayers(app).get(0).getGolfDepart());
		assign.findViewById(R.id.players_screen_go_btn).performClick();
		assertEquals(MapViewActivity.class.getName(), shadowOf(assign).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapMenuShowsPlayersReadOnly() throws Exception {
		GolfPlayer ann = player("Ann", WOMAN, RED, true);
		selectCourse(TestHoleData.getHoleXml(4));
		data.getSelectedPlayers().add(ann);
		data.getSelectedPlayers().add(player("Bob", MAN, WHITE, true));
		data.createPlayersResultsStorage();
		// With AllowEdit false the screens show the players read only.
		Intent intent = new Intent(app, AssignPlayerScreen.class).putExtra("com.raldabex.base.screens.players.AllowEdit", false);
		AssignPlayerScreen assign = Robolectric.buildActivity(AssignPlayerScreen.class, intent).setup().get();
		ListView list = (ListView) assign.findViewById(R.id.players_screen_list);
		// Both Cancel and OK are tried; neither may change the player.
		for (int button : new int[] { R.id.create_player_screen_cancel_btn, R.id.create_player_screen_ok_button }) {
			list.performItemClick(null, 0, 0);
			EditPlayerScreen edit = next(assign, EditPlayerScreen.class);
			assertFalse(edit.findViewById(R.id.players_screen_player_name).isEnabled());
			assertEquals(app.getString(R.string.cancel), text(edit, R.id.create_player_cancel_btn_label));
			edit.findViewById(button).performClick();
			returnTo(assign, edit);
		}
		assertEquals(2, list.getCount());
		// No photo was set, so its path stays null after OK.
		assertNull(service.getPlayerById(ann.getId(), app).getPathToImage());
		assign.findViewById(R.id.players_screen_go_btn).performClick();
		// In read-only mode Go finishes the screen instead of starting the map.
		assertTrue(assign.isFinishing());
		// Results storage still holds both players.
		assertEquals(2, data.getPlayersResults().length);
	}

	@Test
	public void indexFractionFollowsTheScoreSystem() throws Exception {
		HomeSelectPlayerScreen players = fromHome();
		players.findViewById(R.id.home_players_screen_pick_label).performClick();
		HomeEditPlayerScreen edit = next(players, HomeEditPlayerScreen.class);
		// EGA: a fraction up to 35.9, whole values from 36
		pick(edit, 0, "35");
		// Ten fractions 0..9 plus four padding rows make 14.
		assertEquals(14, column(edit, 1).getCount());
		pick(edit, 1, "3");
		pick(edit, 0, "36");
		// At 36 only fraction 0 remains: 1 + 4 = 5 rows.
		assertEquals(5, column(edit, 1).getCount());
		// The chosen .3 falls back to .0 once 36 allows whole values only.
		assertEquals("36.0", text(edit, R.id.player_screen_index_label_value));

		// USGA: a fraction up to 53.9
		ScoreSystem.USGA.select(app);
		GolfPlayer ann = player("Ann", MAN, WHITE, false);
		// Stored with a fraction, so the editor opens on 40.5.
		ann.setIndex(40.5f);
		service.updatePlayer(ann, app);
		players = fromHome();
		((ListView) players.findViewById(R.id.home_players_screen_list)).performItemClick(null, 0, 0);
		edit = next(players, HomeEditPlayerScreen.class);
		assertEquals(14, column(edit, 1).getCount());
		pick(edit, 0, "41");
		// The .5 stays when the whole part changes.
		assertEquals("41.5", text(edit, R.id.player_screen_index_label_value));
		pick(edit, 0, "54");
		// 54 is whole only, so the fraction drops to .0.
		assertEquals("54.0", text(edit, R.id.player_screen_index_label_value));
		pick(edit, 0, "53");
		pick(edit, 1, "9");
		assertEquals("53.9", text(edit, R.id.player_screen_index_label_value));
	}

	@Test
	public void newRoundPlayerFollowsCountryAndSex() throws Exception {
		// ladies have no yellow tee on this copy of the course, which lies in Belgium
		selectCourse(TestHoleData.getHoleXml(4).replace("sex=\"ladies\" color=\"yellow\"", "sex=\"ladies\" color=\"blue\""));
		Country belgium = new Country();
		belgium.setId(3);
		data.setSelectedCountry(belgium);
		AssignPlayerScreen assign = Robolectric.buildActivity(AssignPlayerScreen.class,
				new Intent(app, AssignPlayerScreen.class)).setup().get();
		assign.findViewById(R.id.assign_players_screen_footer_view).performClick();
		SelectPlayerScreen select = next(assign, SelectPlayerScreen.class);
		EditPlayerScreen edit = next(select, EditPlayerScreen.class);
		// whole values 0..36 in Belgium and Switzerland, else 0..54
		assertEquals(41, column(edit, 0).getCount());
		pick(edit, 2, app.getString(R.string.woman));
		edit.findViewById(R.id.create_player_screen_ok_button).performClick();
		// A woman on this course is given BLUE, the only ladies' tee it has.
		assertEquals(BLUE, service.getAllPlayers(app).get(0).getGolfDepart());
	}

	private HomeSelectPlayerScreen fromHome() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Host.runServices();
		welcome.findViewById(R.id.home_screen_players_label).performClick();
		return Robolectric.buildActivity(HomeSelectPlayerScreen.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	/** Builds the screen the given one started, as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the request queued, so returnTo can later take it from the parent.
		IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Takes the request that next peeked, so requests and results stay paired.
		IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Lets the parent's result handling finish its posted work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the picture, picks the source from the dialog and returns the intent it sent. */
	private static Intent pictureSource(Activity edit, int source, String action) {
		edit.findViewById(R.id.player_picture).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The dialog item index is the source: 0 camera, 1 gallery, 2 contact.
		items.performItemClick(items.getChildAt(source), source, source);
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the request for the result that follows.
		Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** Checks the crop request for the image and answers it with a 90x90 bitmap. */
	private static Bitmap crop(Activity edit, Uri image) {
		// Takes the crop request off the queue; its data must be the image uri.
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(image, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		// The bitmap goes back in the data extra, which the editor reads as the cropped photo.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}

	private static void pick(Activity edit, int column, Object value) {
		ListView list = column(edit, column);
		// getPosition finds the value by equals in the column's adapter, -1 when it is absent.
		list.performItemClick(null, ((ArrayAdapter) list.getAdapter()).getPosition(value), 0);
	}

	private static ListView column(Activity edit, int column) {
		ViewGroup columns = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.ui_picker_view)).getChildAt(0);
		// Columns are every other child of the picker's first child, so column c is child 2c.
		return (ListView) columns.getChildAt(column * 2);
	}

	/** The tee column's row of the given colour. */
	private static Object tee(Activity edit, int colour) {
		ArrayAdapter<?> tees = (ArrayAdapter<?>) column(edit, 3).getAdapter();
		// Skips the first two and last two rows, the padding, and returns null when the colour is
		// missing.
		for (int i = 2; i < tees.getCount() - 2; i++) {
			if (((BaseEditPlayerScreen.SpinnerModel) tees.getItem(i)).getColor() == colour) {
				return tees.getItem(i);
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row, picks Delete from its menu and confirms. */
	private static void deleteFromMenu(ListView list, int position) {
		row(list, position).performLongClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 1 of the row menu is Delete.
		items.performItemClick(items.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	private GolfPlayer player(String name, int sex, int tee, boolean assigned) {
		GolfPlayer player = new GolfPlayer();
		player.setName(name);
		// Every seeded player gets index 18.2.
		player.setIndex(18.2f);
		player.setSex(sex);
		player.setGolfDepart(tee);
		player.setAssigned(assigned);
		// createPlayer returns the new id, set back so later lookups by id work.
		player.setId(service.createPlayer(player, app));
		return player;
	}

	/** Selects course 4 as the golf selection screen does, parsed by the app from the document. */
	private GolfCourse selectCourse(String document) throws Exception {
		// Written where the app reads country 1, course 4: data_4.dat under country_1, packed by
		// DataServer with the name data_4.xml.
		File file = new File(app.getDataStoragePath() + "country_1/data_4.dat");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), DataServer.pack("data_4.xml", document.getBytes("UTF-8")));
		GolfCourse course = new GolfCourse();
		course.setId(4);
		course.setCountryId(1);
		// The app's own parser must read the document back, or the test stops here.
		assertTrue(new CourseDAOImpl(Xml.newPullParser()).fillCourseDetails(app, course));
		data.setSelectedGolfCourse(course);
		data.setCurrentGameType(1);
		return course;
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The contacts provider: contact 5 with photo 9, whose picture is a small PNG. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Queries are told apart only by their first projected column: the _id query gets
			// contact 5 with photo 9, any other gets the photo blob, a 120 x 160 PNG.
			if (ContactsContract.Contacts._ID.equals(projection[0])) {
				cursor.addRow(new Object[] { 5L, 9L });
			} else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				cursor.addRow(new Object[] { png.toByteArray() });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
