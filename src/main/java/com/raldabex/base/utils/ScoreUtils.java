package com.raldabex.base.utils;

import com.raldabex.base.R;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.PlayerMissedData;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.BaseActivity;

import java.util.HashMap;

/**
 * Helpers for handicap index categories, net score prerequisites and score text.
 */
public class ScoreUtils {
    /**
     * Tolerance for the category bounds, so a float index stored slightly above a bound such as
     * 11.4 still falls into the lower category.
     */
    public static final double EPSILA = 0.0005;


    // =============================================================================================
    // Index
    // =============================================================================================


    public static int getIndexCategory(final float index) {
        int indexCategory;
        // Each bound is inclusive. 4.4 gives 1, 4.5 gives 2, 36.0 gives 5 and 36.1 gives 6.
        // Negative values give 1, and NaN fails every test and gives 6.
        if ((index - 4.4) < EPSILA) {
            indexCategory = 1;
        } else if ((index - 11.4) < EPSILA) {
            indexCategory = 2;
        } else if ((index - 18.4) < EPSILA) {
            indexCategory = 3;
        } else if ((index - 26.4) < EPSILA) {
            indexCategory = 4;
        } else if ((index - 36.0F) < EPSILA) {
            indexCategory = 5;
        } else {
            indexCategory = 6;
        }
        return indexCategory;
    }


    // =============================================================================================
    // Net score
    // =============================================================================================


    /**
     * There is some criteria data missed for calculation of Net Score
     * @param context
     * @param golfCourse
     * @param scoreSystem
     * @param player
     * @return Map with features were missed for storing as key and corresponding it as value
     */
    public static HashMap<PlayerMissedData, Boolean> getMissedInfoMap(final BaseActivity context,
                                                                      final GolfCourse golfCourse,
                                                                      final ScoreSystem scoreSystem,
                                                                      final GolfPlayer player) {
        // Only true is ever stored, so callers test key presence. A null course yields an empty
        // map, which counts as net score available.
        final HashMap<PlayerMissedData, Boolean> missedInfoMap = new HashMap<PlayerMissedData, Boolean>();
        if (golfCourse != null) {

            // Parse holes
            if (golfCourse.getHoles() != null) {
                for (final Hole hole : golfCourse.getHoles()) {
                    if (hole != null) {
                        // A zero or negative par or hcp on any single hole flags the whole course.
                        // Repeats collapse into one key.
                        if (hole.getPar() <= 0) {
                            missedInfoMap.put(PlayerMissedData.PAR, true);
                        }
                        if (hole.getHcp() <= 0) {
                            missedInfoMap.put(PlayerMissedData.HCP, true);
                        }
                    }
                }
            }

            // Course value (System has an option to use Slope or not to use Slope for  calculation Net)
            if (golfCourse.getNetScoreList() == null) {
                // A null score system is treated as needing both slope and SSS.
                if (scoreSystem == null || scoreSystem.useSlope()) {
                    missedInfoMap.put(PlayerMissedData.SLOPE, true);
                }
                if (scoreSystem == null || scoreSystem.useSss()) {
                    missedInfoMap.put(PlayerMissedData.SSS, true);
                }
            } else {
                // With a net score list, tee data is missing only if the player has no positive
                // value for a measure the system uses. A null system or player flags nothing here.
                if (scoreSystem != null && player != null &&
                        ((scoreSystem.useSlope() && player.getSlope() <= 0) ||
                                (scoreSystem.useSss() && player.getSss() <= 0F))) {
                    // Course has no 'standard' settings and contains a list of Net Score rules
                    // which subject to selected player tee option.
                    // These values has to be selected by user explicitly.
                    missedInfoMap.put(PlayerMissedData.NO_CHOOSEN_TEES, true);
                }
            }

            // Number of holes : must be 9 or 18 or 6
            if (golfCourse.getHoles() != null &&
                    (golfCourse.getHoles().size() == 9 || golfCourse.getHoles().size() == 18 || golfCourse.getHoles().size() == 6)) {
                // OK
            } else {
                // Also reached when the hole list is null.
                missedInfoMap.put(PlayerMissedData.NOT_ENOUGH_HOLES, true);
            }
        }

        return missedInfoMap;
    }

    /**
     * Returns is Net Score available or not
     * @param context
     * @param golfCourse
     * @param scoreSystem
     * @param player
     */
    public static boolean isNetScoreAvailable(final BaseActivity context,
                                              final GolfCourse golfCourse,
                                              final ScoreSystem scoreSystem,
                                              final GolfPlayer player) {
        final HashMap<PlayerMissedData, Boolean> missedInfoMap = getMissedInfoMap(context,
                golfCourse, scoreSystem, player);
        return missedInfoMap == null || missedInfoMap.isEmpty();
    }

    /**
     * Create string of missed info for Net Score count
     * @param context
     * @param missedInfoMap
     */
    public static String createMissedInfoString(final BaseActivity context,
                                                final HashMap<PlayerMissedData, Boolean> missedInfoMap) {
        // Lists only HCP, PAR, SSS and SLOPE, in that fixed order. A map holding only tee or
        // hole-count keys gives an empty string. The separator is added only after the first item,
        // so PAR and SLOPE give the par and slope texts joined by ", ".
        final StringBuilder stringBuilder = new StringBuilder();
        String delimeter = "";
        if (missedInfoMap.containsKey(PlayerMissedData.HCP)) {
            stringBuilder.append(context.getString(R.string.hcp));
            delimeter = ", ";
        }
        if (missedInfoMap.containsKey(PlayerMissedData.PAR)) {
            stringBuilder.append(delimeter).append(context.getString(R.string.par));
            delimeter = ", ";
        }
        if (missedInfoMap.containsKey(PlayerMissedData.SSS)) {
            stringBuilder.append(delimeter).append(context.getString(R.string.sss));
            delimeter = ", ";
        }
        if (missedInfoMap.containsKey(PlayerMissedData.SLOPE)) {
            stringBuilder.append(delimeter).append(context.getString(R.string.slope));
        }
        return stringBuilder.toString();
    }


    // =============================================================================================
    // Score
    // =============================================================================================


    /**
     * Format score value. If value is equal to 0 return E (even)
     * @param value
     * @return String representation of score value
     */
    public static String formatRoundScoreValue(int value) {
        // The + flag always prints a sign: 3 gives "+3" and -2 gives "-2". Zero gives "E".
        return format("%1$+d", value);
    }

    public static String formatScoreValue(int value) {
        return format("%1$d", value);
    }

    /**
     * Format player index. Set one fractional number.
     * @param index
     * @return Formated player index
     */
    public static String formatPlayerIndex(float index) {
        // Uses the default locale, so the decimal separator may be a comma. 12.34 gives "12.3".
        return String.format("%.1f", index);
    }

    public static String format(final String strFormat, final int value) {
        // Zero is "E" whatever the format.
        return value == 0 ? "E" : String.format(strFormat, value);
    }
}
