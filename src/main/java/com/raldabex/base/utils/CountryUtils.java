/*
 * Classifies countries by numeric id into score systems and regional special cases, and orders and
 * groups Japanese prefectures. Ids pass through getRealCountryId, so a state is judged by its
 * parent country, and a fixed color map then chooses the score system. Prefecture ids in
 * JAPAN_ORDER supply their sort position through mapOrder. Split at fixed borders, the same ids
 * form the lazily built japanRegions list, whose index selects a region name resource.
 */
package com.raldabex.base.utils;

import android.util.Log;

import com.raldabex.base.R;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.ScoreSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds different static methods that helps with country related operations
 */

public class CountryUtils {

    // prefectures order for Japanese counties (is used to order prefectures)
    private static final Integer[] JAPAN_ORDER = new Integer[] { 8013, 8004, 8016, 8024, 8003, 8045, 8009, 8014, 8039,
            8011, 8035, 8005, 8041, 8019, 8029, 8043, 8015, 8007, 8047, 8026, 8010, 8038, 8002, 8023, 8036, 8022, 8033,
            8001, 8028, 8044, 8042, 8037, 8031, 8012, 8046, 8040, 8017, 8006, 8020, 8008, 8034, 8027, 8021, 8030, 8025,
            8018, 8032 };

    // string resources for naming regions for Japanese counties 
    private static final int[] JAPAN_REGION_STRING_IDS = new int[] { R.string.japan_hokkaidou, R.string.japan_tohoku,
            R.string.japan_kanto, R.string.japan_chubu, R.string.japan_kinnki, R.string.japan_chugoku, R.string.japan_shikoku,
            R.string.japan_kyushu };

    // prefectures groups for Japanese counties
    // use List<List<Long>> as first index for getting region id and second
    // inner index for getting prefecture id
    private static List<List<Long>> japanRegions = null;

    // prefectures ids for Japanese counties

    // Hokaido prefecture id
    private static long HOKAIDO = 8013;

    // country ids
    private static long ENGLAND = 5;
    private static long JAPAN = 8;
    private static long CHINA = 90;
    private static long KOREA = 64;

    private static Integer YELLOW = new Integer(1);
    private static Integer ORANGE = new Integer(4);
    private static Integer BLUE = new Integer(3);
    private static Integer PINK = new Integer(5);
    private static Integer PURPLE = new Integer(6);

    /**
     * Both maps are built during class initialization, after the color constants and JAPAN_ORDER
     * declared above them, because the color map stores those exact objects.
     */
    private static final Map<Integer, Integer> colors = createColorsMap();
    private static final Map<Integer, Integer> orders = createOrderMap();

    /**
     * Maps a country id to a color group. Ids missing from the map have no color and fall through
     * to the default score system.
     */
    private static Map<Integer, Integer> createColorsMap() {
        Map<Integer, Integer> myMap = new HashMap<Integer, Integer>();
        myMap.put(5, BLUE);
        myMap.put(10, BLUE);
        myMap.put(14, BLUE);
        myMap.put(15, BLUE);
        myMap.put(16, BLUE);

        myMap.put(1, ORANGE);
        myMap.put(3, ORANGE);
        myMap.put(7, ORANGE);
        myMap.put(9, ORANGE);
        myMap.put(18, ORANGE);
        myMap.put(19, ORANGE);
        myMap.put(20, ORANGE);
        myMap.put(24, ORANGE);
        myMap.put(25, ORANGE);
        myMap.put(26, ORANGE);
        myMap.put(27, ORANGE);
        myMap.put(28, ORANGE);
        myMap.put(30, ORANGE);
        myMap.put(33, ORANGE);
        myMap.put(34, ORANGE);
        myMap.put(36, ORANGE);
        myMap.put(39, ORANGE);
        myMap.put(43, ORANGE);
        myMap.put(45, ORANGE);
        myMap.put(48, ORANGE);
        myMap.put(53, ORANGE);
        myMap.put(58, ORANGE);
        myMap.put(62, ORANGE);
        myMap.put(67, ORANGE);
        myMap.put(76, ORANGE);
        myMap.put(78, ORANGE);
        myMap.put(92, ORANGE);
        myMap.put(106, ORANGE);

        myMap.put(12, PINK);
        myMap.put(42, PURPLE);

        return Collections.unmodifiableMap(myMap);
    }

    /**
     * Maps each prefecture id to its index in JAPAN_ORDER, so 8013 maps to 0 and 8004 maps to 1.
     */
    private static Map<Integer, Integer> createOrderMap() {
        Map<Integer, Integer> myMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < JAPAN_ORDER.length; i++) {
            myMap.put(JAPAN_ORDER[i], i);
        }

        return Collections.unmodifiableMap(myMap);
    }

    private static boolean compareColor(Integer id, Integer color) {
        // The == compares references, and it matches because the map values are the same constant
        // objects that callers pass in as color.
        return hasColor(id) && colors.get(id) == color;
    }

    private static boolean hasColor(Integer id) {
        return colors.containsKey(id);
    }

    public static boolean isBlue(Country country) {
        if (country == null) {
            Log.w("CountryUtils", "called IsBlue with NULL country");
            return false;
        } else {
            return compareColor(getRealCountryId(country), BLUE);
        }
    }

    /**
     * Tries the colors in the order blue, orange, pink, purple. For example, id 12 is pink and
     * gives RCGA, while an id missing from the map, such as 8, gives USGA.
     */
    public static ScoreSystem getCountryScoreSystem(Country c) {
        Integer id = getRealCountryId(c);
        return compareColor(id, BLUE) ? ScoreSystem.CONGU : compareColor(id, ORANGE) ? ScoreSystem.EGA
                : compareColor(id, PINK) ? ScoreSystem.RCGA : compareColor(id, PURPLE) ? ScoreSystem.SAGA : ScoreSystem.USGA;
    }

    public static boolean isOrange(Country country) {
        return compareColor(getRealCountryId(country), ORANGE);
    }

    public static boolean isEngland(Country country) {
        return getRealCountryId(country) == ENGLAND;
    }

    public static boolean isJapan(Country country) {
        return getRealCountryId(country) == JAPAN;
    }

    /**
     * Compares the entry's own id, not its parent id.
     */
    public static boolean isHokaido(Country country) {
        return country.getId() == HOKAIDO;
    }

    /**
     * Only ids listed in JAPAN_ORDER get an order, and all other entries keep the order they
     * already have. The long id is cast to int to match the map keys.
     */
    public static void mapOrder(Country country) {
        Integer key = (int) country.getId();
        if (orders.containsKey(key)) {
            country.setOrder(orders.get(key));
        }
    }

    /**
     * A state resolves to its parent country id, so state entries share their country's color and
     * checks.
     */
    private static int getRealCountryId(Country country) {
        return country.isState() ? (int) country.getParentId() : (int) country.getId();
    }

    public static boolean isBelgiumOrSwitzerland(Country country) {
        return country != null && (country.getId() == 3 || country.getId() == 25);
    }

    /**
     * @return true if country - Japan, China or Korea
     */
    public static boolean isOrientalCountry(long countryId) {
        // Compares the given id directly, with no parent lookup.
        return countryId == KOREA || countryId == CHINA || countryId == JAPAN;
    }

    /**
     * @return country id by locale or zero if there is no corresponding country
     */
    public static long getLocaleCountryId(String locale) {
        // Needs an exact language code: "ja" gives 8, but "ja_JP" gives 0.
        return "ja".equals(locale) ? JAPAN : "ko".equals(locale) ? KOREA : "zh".equals(locale) ? CHINA : 0;
    }

    /**
     * Creates List that include regions of Japan. Each element is also list and
     * contains prefectures that are in current element region
     */
    public static List<List<Long>> createJapanRegionsList(Integer[] japanOrder) {
        // Precondition: japanOrder holds at least 47 ids.
        List<List<Long>> ret = new ArrayList<List<Long>>();

        // Holds cumulative end indices, with borders[0] left at 0. Region i covers japanOrder from
        // borders[i-1] to borders[i]-1, which gives groups of 1, 6, 7, 9, 7, 5, 4 and 8
        // prefectures.
        int[] borders = new int[9];
        borders[1] = 1;
        borders[2] = 7;
        borders[3] = 14;
        borders[4] = 23;
        borders[5] = 30;
        borders[6] = 35;
        borders[7] = 39;
        borders[8] = 47;

        for (int i = 1; i < borders.length; i++) {
            List<Long> idsList = new ArrayList<Long>();

            for (int j = borders[i - 1]; j < borders[i]; j++) {
                idsList.add(Long.valueOf((japanOrder[j])));
            }
            ret.add(idsList);
        }
        return ret;
    }

    /**
     * Returns resource String id on region name for Japan, in which given
     * prefecture id is
     * 
     * @return R.string.country if there is no info
     */
    public static int getJapanRegionStringId(long prefectureId) {
        // The list is built on the first call and reused afterwards.
        if (japanRegions == null) {
            japanRegions = createJapanRegionsList(JAPAN_ORDER);
        }

        int listIndex = 0;
        // Scans the regions in order. The boxed long matches the Long elements by value.
        while ((listIndex < japanRegions.size()) && !japanRegions.get(listIndex).contains(prefectureId)) {
            listIndex++;
        }

        // A prefecture found in no region leaves listIndex at 8, past the eight region names, so
        // the generic country string is returned. For example, 8004 is at JAPAN_ORDER index 1,
        // which falls in region 1 and gives japan_tohoku.
        return listIndex < JAPAN_REGION_STRING_IDS.length ? JAPAN_REGION_STRING_IDS[listIndex] : R.string.country;
    }

}
