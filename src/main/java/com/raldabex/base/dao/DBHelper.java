package com.raldabex.base.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldabex.base.utils.FileUtils;

/**
 * Database oriented helper class. Also contains some constants related to database.
 */
public final class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getName();

    /**
     * onCreate and onUpgrade call these without a null check. The listener must be set before the
     * database is first opened, because SQLiteOpenHelper runs those methods lazily on the first
     * getReadableDatabase or getWritableDatabase.
     */
    static interface DatabaseCreationListener {
        void onDatabaseCreating(Context context, SQLiteDatabase db);

        void onPlayersCreating(Context context, SQLiteDatabase db);

        void onClubsCreating(Context context, SQLiteDatabase db);

        void onPlayersAddAssignedColumn(Context context, SQLiteDatabase db);
    }

    public static final String DATABASE_NAME = "raldabex";
    /**
     * Raise this with every new onUpgrade step. A device only upgrades when this number is higher
     * than the stored version.
     */
    public static final int DATABASE_VERSION = 8;

    // Players table definition
    /**
     * Players's table name.
     */
    public static final String PLAYERS_TABLE = "golf_players";
    /**
     * ID of each player
     */
    public static final String PLAYERS_ID_COLUMN = "_id";
    /**
     * Players name
     */
    public static final String PLAYERS_NAME_COLUMN = "_name";
    /**
     * Players index (handicap)
     */
    public static final String PLAYERS_INDEX_COLUMN = "_index";
    /**
     * Players golf depart
     */
    public static final String PLAYERS_GOLF_DEPART_COLUMN = "_depart";
    /**
     * Players sex
     */
    public static final String PLAYERS_SEX_COLUMN = "_sex";
    /**
     * Path to the players picture
     */
    public static final String PLAYERS_PATH_TO_IMAGE_COLUMN = "_path_to_pic";
    /**
     * Players slope
     */
    public static final String PLAYERS_SLOPE_COLUMN = "_slope";
    /**
     * Players sss
     */
    public static final String PLAYERS_SSS_COLUMN = "_sss";
    /**
     * Index to show a player hidden or not.
     */
    public static final String PLAYERS_HIDDEN_COLUMN = "_hidden";
    /**
     * Index to show that the player is assigned.
     */
    public static final String PLAYERS_ASSIGNED_COLUMN = "_assigned";
    // Golf clubs table definition
    /**
     * Golf clubs table name.
     */
    public static final String GOLF_CLUBS_TABLE = "golf_clubs";
    /**
     * ID of each golf club.
     */
    public static final String GOLF_CLUBS_ID_COLUMN = "_id";
    /**
     * Name of each golf club.
     */
    public static final String GOLF_CLUBS_NAME_COLUMN = "_name";
    /**
     * Image resource name of each golf club.
     */
    public static final String GOLF_CLUBS_IMAGE_RES_NAME_COLUMN = "_imgResName";
    /**
     * Distance for each golf club.
     */
    public static final String GOLF_CLUBS_DISTANCE_COLUMN = "_distance";
    /**
     * Active state for each golf club. Value can be: 0 - not active or 1 - active.
     */
    public static final String GOLF_CLUBS_ACTIVE = "_active";
    /**
     * Use average state for each golf club. Value can be: 0 - not active or 1 - active.
     */
    public static final String GOLF_CLUBS_USE_AVERAGE_COLUMN = "_useAverage";

    // Shots table definition
    /**
     * Shots table name.
     */
    public static final String SHOTS_TABLE = "shots";
    /**
     * ID of each shot.
     */
    public static final String SHOTS_ID_COLUMN = "_id";
    /**
     * ID of a country of the golf course for a current shot.
     */
    public static final String SHOTS_GOLF_COURSE_COUNTY_ID_COLUMN = "_golfCourseCountryId";
    /**
     * ID of a golf course for a current shot.
     */
    public static final String SHOTS_GOLF_COURSE_ID_COLUMN = "_golfCourseId";
    /**
     * Hole index on a golf course for a current shot.
     */
    public static final String SHOTS_HOLE_INDEX_COLUMN = "_holeIndex";
    /**
     * Shot point X on a hole.
     */
    public static final String SHOTS_SHOT_POINT_X_COLUMN = "_shotPointX";
    /**
     * Shot point Y on a hole.
     */
    public static final String SHOTS_SHOT_POINT_Y_COLUMN = "_shotPointY";
    /**
     * Rest point X on a hole.
     */
    public static final String SHOTS_REST_POINT_X_COLUMN = "_restPointX";
    /**
     * Rest point Y on a hole.
     */
    public static final String SHOTS_REST_POINT_Y_COLUMN = "_restPointY";
    /**
     * ID of selected golf club for a current shot.
     */
    public static final String SHOTS_CLUB_ID_COLUMN = "_clubId";
    /**
     * Time of the current shot.
     */
    public static final String SHOTS_TIME_COLUMN = "_time";
    /**
     * Value of shot type. Values can be: 0 - simple shot or 1 - tee shot.
     */
    public static final String SHOTS_TEE_SHOT_COLUMN = "_teeShot";
    /**
     * Value of distance from shot point to rest point.
     */
    public static final String SHOTS_DISTANCE_COLUMN = "_distance";

// players table columns
    public static final String[] PLAYERS_TABLE_COLS = new String[]{
            PLAYERS_ID_COLUMN,
            PLAYERS_NAME_COLUMN,
            PLAYERS_INDEX_COLUMN,
            PLAYERS_GOLF_DEPART_COLUMN,
            PLAYERS_SEX_COLUMN,
            PLAYERS_PATH_TO_IMAGE_COLUMN,
            PLAYERS_SLOPE_COLUMN,
            PLAYERS_SSS_COLUMN,
            PLAYERS_HIDDEN_COLUMN,
            PLAYERS_ASSIGNED_COLUMN};
// golf clubs table columns
    public static final String[] GOLF_CLUBS_TABLE_COLS = new String[]{
            GOLF_CLUBS_ID_COLUMN,
            GOLF_CLUBS_NAME_COLUMN,
            GOLF_CLUBS_IMAGE_RES_NAME_COLUMN,
            GOLF_CLUBS_DISTANCE_COLUMN,
            GOLF_CLUBS_ACTIVE,
            GOLF_CLUBS_USE_AVERAGE_COLUMN};
// shots table columns
    public static final String[] SHOTS_TABLE_COLS = new String[]{
            SHOTS_ID_COLUMN,
            SHOTS_GOLF_COURSE_COUNTY_ID_COLUMN,
            SHOTS_GOLF_COURSE_ID_COLUMN,
            SHOTS_HOLE_INDEX_COLUMN,
            SHOTS_SHOT_POINT_X_COLUMN,
            SHOTS_SHOT_POINT_Y_COLUMN,
            SHOTS_REST_POINT_X_COLUMN,
            SHOTS_REST_POINT_Y_COLUMN,
            SHOTS_CLUB_ID_COLUMN,
            SHOTS_TIME_COLUMN,
            SHOTS_TEE_SHOT_COLUMN,
            SHOTS_DISTANCE_COLUMN
    };
    public static final String HOLES_TABLE = "holes";
    public static final String HOLES_ID_COLUMN = "_id";
    public static final String HOLES_COUNTRY_ID_COLUMN = "_countryId";
    public static final String HOLES_COURSE_ID_COLUMN = "_courseId";
    public static final String HOLES_HOLE_INDEX_COLUMN = "_holeIndex";
    public static final String HOLES_START_POSITION_X_COLUMN = "_startPositionX";
    public static final String HOLES_START_POSITION_Y_COLUMN = "_startPositionY";
    public static final String[] HOLES_TABLE_COLS = new String[]{
            HOLES_ID_COLUMN,
            HOLES_COUNTRY_ID_COLUMN,
            HOLES_COURSE_ID_COLUMN,
            HOLES_HOLE_INDEX_COLUMN,
            HOLES_START_POSITION_X_COLUMN,
            HOLES_START_POSITION_Y_COLUMN
    };
    /**
     * A fresh install runs only onCreate, so each CREATE statement must already include every
     * column that the upgrade steps add.
     */
    public static final String CREATE_PLAYERS_TABLE_STATEMENT = "CREATE TABLE " + PLAYERS_TABLE + " (" +
            PLAYERS_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PLAYERS_NAME_COLUMN + " TEXT NOT NULL, " +
            PLAYERS_INDEX_COLUMN + " REAL, " +
            PLAYERS_GOLF_DEPART_COLUMN + " INTEGER, " +
            PLAYERS_SEX_COLUMN + " INTEGER, " +
            PLAYERS_PATH_TO_IMAGE_COLUMN + " TEXT, " +
            PLAYERS_SLOPE_COLUMN + " INTEGER, " +
            PLAYERS_SSS_COLUMN + " REAL, " +
            PLAYERS_HIDDEN_COLUMN + " INTEGER, " +
            PLAYERS_ASSIGNED_COLUMN + " INTEGER " +
            ");";
    public static final String CREATE_GOLF_CLUBS_TABLE_STATEMENT = "CREATE TABLE " + GOLF_CLUBS_TABLE + " (" +
            GOLF_CLUBS_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            GOLF_CLUBS_NAME_COLUMN + " TEXT NOT NULL, " +
            GOLF_CLUBS_IMAGE_RES_NAME_COLUMN + " TEXT NOT NULL, " +
            GOLF_CLUBS_DISTANCE_COLUMN + " INTEGER NOT NULL, " +
            GOLF_CLUBS_ACTIVE + " INTEGER NOT NULL, " +
            GOLF_CLUBS_USE_AVERAGE_COLUMN + " INTEGER NOT NULL" +
            ");";
    /**
     * Already includes the tee-shot and distance columns, which onUpgrade adds separately for
     * older tables.
     */
    public static final String CREATE_SHOTS_TABLE_STATEMENT = "CREATE TABLE " + SHOTS_TABLE + " (" +
            SHOTS_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SHOTS_GOLF_COURSE_COUNTY_ID_COLUMN + " BIGINT NOT NULL, " +
            SHOTS_GOLF_COURSE_ID_COLUMN + " BIGINT NOT NULL, " +
            SHOTS_HOLE_INDEX_COLUMN + " SMALLINT NOT NULL, " +
            SHOTS_SHOT_POINT_X_COLUMN + " DOUBLE NOT NULL, " +
            SHOTS_SHOT_POINT_Y_COLUMN + " DOUBLE NOT NULL, " +
            SHOTS_REST_POINT_X_COLUMN + " DOUBLE NOT NULL, " +
            SHOTS_REST_POINT_Y_COLUMN + " DOUBLE NOT NULL, " +
            SHOTS_CLUB_ID_COLUMN + " BIGINT, " +
            SHOTS_TIME_COLUMN + " BIGINT NOT NULL, " +
            SHOTS_TEE_SHOT_COLUMN + " INTEGER, " +
            SHOTS_DISTANCE_COLUMN + " DOUBLE" +
            ");";
    public static final String CREATE_HOLES_TABLE_STATEMENT = "CREATE TABLE " + HOLES_TABLE + " (" +
            HOLES_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            HOLES_COUNTRY_ID_COLUMN + " BIGINT NOT NULL, " +
            HOLES_COURSE_ID_COLUMN + " BIGINT NOT NULL, " +
            HOLES_HOLE_INDEX_COLUMN + " SMALLINT NOT NULL, " +
            HOLES_START_POSITION_X_COLUMN + " DOUBLE NOT NULL, " +
            HOLES_START_POSITION_Y_COLUMN + " DOUBLE NOT NULL" +
            ");";
    private DatabaseCreationListener creationListener;
    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Tables are created before the listener runs, so it can insert seed rows. A SQLException is
     * only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_PLAYERS_TABLE_STATEMENT);
            db.execSQL(CREATE_GOLF_CLUBS_TABLE_STATEMENT);
            db.execSQL(CREATE_SHOTS_TABLE_STATEMENT);
            db.execSQL(CREATE_HOLES_TABLE_STATEMENT);
            creationListener.onDatabaseCreating(context, db);
        } catch (SQLException ex) {
            Log.e(TAG, "exception in creating SQLiteHelper", ex);
        }
    }

    /**
     * Steps are cumulative and run in ascending order. For example, upgrading from 3 to 8 runs the
     * steps for below 4, 5, 6, 7 and 8.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // if previous version less then 2 - dropping/creating golf clubs table columns
        boolean isShotsTableCreated = false;
        boolean isClubsTableCreated = false;
        if (oldVersion < 2) {
            // Existing club rows are discarded, and the listener reseeds the table.
            db.execSQL("DROP TABLE IF EXISTS " + GOLF_CLUBS_TABLE);
            db.execSQL(CREATE_GOLF_CLUBS_TABLE_STATEMENT);
            creationListener.onClubsCreating(context, db);
            isClubsTableCreated = true;
        }
        // if previous version less then 3 - updating players pictures paths
        if (oldVersion < 3) {
            // Strips the internal storage root from stored picture paths. For example, with a root
            // of "/r/", "/r/p.jpg" becomes "p.jpg".
            db.execSQL("UPDATE " + PLAYERS_TABLE + " SET " + PLAYERS_PATH_TO_IMAGE_COLUMN + " = REPLACE("
                    + PLAYERS_PATH_TO_IMAGE_COLUMN + ", '" + FileUtils.rootInternal(context) + "', '');");
        }
        // if previous version less then 4 - adding new column
        if (oldVersion < 4) {
            // Existing players get 0 in the new column before the listener runs.
            db.execSQL("ALTER TABLE " + PLAYERS_TABLE + " ADD " + PLAYERS_ASSIGNED_COLUMN + " INTEGER;");
            db.execSQL("UPDATE " + PLAYERS_TABLE + " SET " + PLAYERS_ASSIGNED_COLUMN + " = 0;");
            creationListener.onPlayersAddAssignedColumn(context, db);
        }
        // if previous version is less then 5 - creating shots table
        if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS " + SHOTS_TABLE);
            db.execSQL(CREATE_SHOTS_TABLE_STATEMENT);
            isShotsTableCreated = true;
        }
        // if previous version is less then 6 - adding new column
        if (oldVersion < 6) {
            // Existing clubs start with use-average set to 0 (not active).
            if (!isClubsTableCreated) {
                db.execSQL("ALTER TABLE " + GOLF_CLUBS_TABLE + " ADD " + GOLF_CLUBS_USE_AVERAGE_COLUMN + " INTEGER;");
                db.execSQL("UPDATE " + GOLF_CLUBS_TABLE + " SET " + GOLF_CLUBS_USE_AVERAGE_COLUMN + " = 0;");
            }
        }
        // if previous version is less then 7 - updating shots table
        if (oldVersion < 7) {
            if (!isShotsTableCreated) {
                db.execSQL("ALTER TABLE " + SHOTS_TABLE + " ADD " + SHOTS_TEE_SHOT_COLUMN + " INTEGER;");
                db.execSQL("ALTER TABLE " + SHOTS_TABLE + " ADD " + SHOTS_DISTANCE_COLUMN + " DOUBLE;");
            }
        }
        // if previous version is less then 8 - creating holes table
        if (oldVersion < 8) {
            // Dropping first lets the step run even if a holes table already exists.
            db.execSQL("DROP TABLE IF EXISTS " + HOLES_TABLE);
            db.execSQL(CREATE_HOLES_TABLE_STATEMENT);
        }

    }

    /**
     * Set database creation listener.
     */
    public void setCreationListener(DatabaseCreationListener creationListener) {
        // Must be called before the database is first opened, or onCreate and onUpgrade hit a null
        // listener.
        this.creationListener = creationListener;
    }
}
