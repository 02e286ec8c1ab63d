/*
 * Names the XML elements and attributes read from golf course data, gathered as string constants
 * for any class that implements or references this interface.
 */
package com.raldabex.base.dao;

/**
 * Holds only constants and declares no methods.
 */
public interface CourseConst {
    /* tags and attributes for xml fields */
    public static final String TAG_COURSE = "course";
    public static final String TAG_NETSCORE_ITEM = "netscoresystem";
    public static final String TAG_ITEM = "item";
    public static final String TAG_GOLF_COURSE = "golfcourse";
    public static final String TAG_HOLE = "hole";
    public static final String TAG_L10N = "l10n";
    public static final String TAG_START = "start";
    public static final String TAG_BUNKER = "bunker";
    public static final String TAG_WATER = "water";
    public static final String TAG_FG = "fg";
    public static final String TAG_MG = "mg";
    public static final String TAG_EG = "eg";
    public static final String TAG_DOGLEG = "dogleg";

    /**
     * Attribute names must match exactly and are case-sensitive; idparent here is all lower case,
     * while the country file's parent attribute is idParent.
     */
    public static final String ATTR_ID = "id";
    public static final String ATTR_MESSAGE = "message";
    public static final String ATTR_STATUS = "status";
    /**
     * The constant named ATTR_TIME holds the attribute name closeddays.
     */
    public static final String ATTR_TIME = "closeddays";
    public static final String ATTR_WEBSITE = "website";
    public static final String ATTR_PHONE = "phone";
    public static final String ATTR_ZIP_CODE = "zipcode";
    public static final String ATTR_CITY = "city";
    public static final String ATTR_ADDRESS = "address";
    /**
     * Location comes from two separate attributes, x and y.
     */
    public static final String ATTR_LOCATION_X = "x";
    public static final String ATTR_LOCATION_Y = "y";
    public static final String ATTR_GREENFEE = "greenfee";
    public static final String ATTR_LOCALE = "locale";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_ID_PARENT = "idparent";
    public static final String ATTR_L10N_NAME = "l10nname";
    public static final String ATTR_PAR = "par";
    public static final String ATTR_HCP = "hcp";
    public static final String ATTR_IS_CLUB = "isclub";
    /**
     * Unlike the other attribute names, this one contains an underscore.
     */
    public static final String ATTR_ADDITIONAL_STATUS = "additional_status";
}
