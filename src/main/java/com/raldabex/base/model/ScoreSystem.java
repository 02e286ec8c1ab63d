/*
 * Lists the supported handicap score systems. Each has an int code used for persistence, a display
 * string resource, and flags for slope and SSS use. applyEsc caps a hole's net strokes: EGA leaves
 * them unchanged, SAGA computes its own cap in sagaApply, and the others look up a handicap band
 * in a table built by getEscList. The chosen system is stored in and read from the app's private
 * shared preferences by its code.
 */
package com.raldabex.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldabex.base.R;

import java.util.ArrayList;
import java.util.List;

public enum ScoreSystem {
    EGA(1),
    USGA(2),
    SAGA(3),
    CONGU(4),
    RCGA(5);

    private int code;

    /**
     * Cached band table. Because enum constants are singletons, every user of a constant shares
     * it, and it is rebuilt whenever a different hole count is requested.
     */
    private List<Esc> escList;

    /**
     * The hole count the cached table was built for. The create methods read it, so it must be set
     * before they run.
     */
    private int holesAmount;

    ScoreSystem(int code) {
        holesAmount = 0;
        this.code = code;
    }

    public int getDisplayStringResId() {
        int resId;
        switch (this) {
            case EGA:
                resId = R.string.score_system_ega;
                break;
            case USGA:
                resId = R.string.score_system_usga;
                break;
            case SAGA:
                resId = R.string.score_system_saga;
                break;
            case CONGU:
                resId = R.string.score_system_congu;
                break;
            case RCGA:
                resId = R.string.score_system_rcga;
                break;
            default:
                resId = -1;
                break;
        }
        return resId;
    }

    /**
     * SAGA and CONGU ignore slope, and every other system uses it.
     */
    public boolean useSlope() {
        boolean result;
        switch (this) {
            case SAGA:
            case CONGU:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    public boolean useSss() {
        boolean result;
        switch (this) {
            case EGA:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns the player's index unchanged for all systems.
     */
    public float getCorrectedIndex(GolfPlayer golfPlayer) {
        return golfPlayer.getIndex();
    }

    public int getCode() {
        return code;
    }

    public void select(Context context) {
        SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so a readSelected call right afterwards sees the new code.
        pref.edit().putInt(context.getString(R.string.score_system), getCode()).commit();
    }

    public static ScoreSystem readSelected(Context context) {
        SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
        // When nothing is stored yet, the default is EGA's code.
        ScoreSystem scoreSystem = ScoreSystem.fromCode(pref.getInt(context.getString(R.string.score_system), EGA.getCode()));
        return scoreSystem;
    }

    /**
     * Searches the codes one by one. Unknown codes such as 0 or 9 resolve to EGA rather than null.
     */
    public static ScoreSystem fromCode(int code) {
        ScoreSystem system = null;

        for (ScoreSystem ss : values()) {
            if (ss.code == code) {
                system = ss;
                break;
            }
        }

        if (system == null) {
            system = EGA;
        }

        return system;
    }

    /**
     * Matches constant names exactly, such as "USGA", and any unknown name maps to EGA. Because
     * toString returns the same names, fromString(toString()) gives back the same constant.
     */
    public static ScoreSystem fromString(String s) {
        ScoreSystem system;
        try {
            system = valueOf(s);
        } catch (IllegalArgumentException ignore) {
            system = EGA;
        }

        return system;
    }

    /**
     * For non-SAGA systems, each band containing playingHcp caps strokeNet at maxValue, plus par
     * when the band uses par. Example: for USGA on 18 holes, handicap 15 falls in band 10–19 with
     * a cap of 7, so a net of 9 becomes 7. Handicap 5 falls in band 0–9 with a par-relative cap of
     * 2, so on a par 4 the cap is 6. A handicap outside every band, such as 61, leaves the score
     * unchanged.
     */
    public void applyEsc(int playingHcp, int holesAmount, GameResult gameResult) {
        if (this != EGA) {
            if (this == SAGA) {
                sagaApply(playingHcp, gameResult, holesAmount);
            } else {
                for (Esc esc : getEscList(holesAmount)) {
                    if (esc.isBelongs(playingHcp)) {
                        int value = gameResult.getStrokeNet();
                        int maxValue = esc.getMaxValue();

                        if (esc.isUsePar()) {
                            maxValue += gameResult.getPar();
                        }

                        if (value > maxValue) {
                            value = maxValue;
                        }
                        gameResult.setStrokeNet(value);
                    }
                }
            }
        }
    }

    protected void sagaApply(int playingHcp, GameResult gameResult, int holesAmount) {
        // 100 acts as no cap: the final minimum with strokeNet leaves the score as it is unless a
        // branch lowers the cap.
        int maxValue = 100;
        // Handicap thresholds are for 18 holes and halved for other rounds
        int divisor = (holesAmount == 18) ? 1 : 2;
        // Handicaps of 0 or less cap at par + 1, whatever the GS value.
        if (playingHcp <= 0 / divisor) {
            maxValue = gameResult.getPar() + 1;
        } else if (playingHcp <= 18 / divisor) {
            if (gameResult.getGsValue() < 2) {
                maxValue = gameResult.getPar() + 1 + gameResult.getGsValue();
            }
        } else {
            // Higher handicaps are capped only when the GS value is 1 or 2.
            if (gameResult.getGsValue() < 3 && gameResult.getGsValue() > 0) {
                maxValue = gameResult.getPar() + 1 + gameResult.getGsValue();
            }
        }

        // Keeps the lower of the cap and the current net score, so the result never rises.
        if (maxValue > gameResult.getStrokeNet()) {
            maxValue = gameResult.getStrokeNet();
        }

        gameResult.setStrokeNet(maxValue);
    }

    public List<Esc> getEscList(int holesAmount) {
        // The table is rebuilt whenever the hole count changes, so alternating between 18 and 9
        // holes rebuilds it on each call.
        if (escList == null || holesAmount != this.holesAmount) {
            this.holesAmount = holesAmount;

            switch (this) {
                case USGA:
                    escList = createConguUsgaList();
                    break;
                case SAGA:
                    escList = createSagaList();
                    break;
                case CONGU:
                    escList = createConguUsgaList();
                    break;
                case RCGA:
                    escList = createRcgaList();
                    break;
                default:
                    escList = createConguUsgaList();
            }
        }

        return escList;
    }

    private List<Esc> createConguUsgaList() {
        List<Esc> ret = new ArrayList<Esc>();
        // Any hole count other than 18 gets the halved bands, so 9 and 12 holes share them. Only
        // the lowest band (0–9, or 0–4) is par-relative; the others are absolute caps.
        if (holesAmount == 18) {
            ret.add(new Esc(0, 9, 2, true));
            ret.add(new Esc(10, 19, 7, false));
            ret.add(new Esc(20, 29, 8, false));
            ret.add(new Esc(30, 39, 9, false));
            ret.add(new Esc(40, 60, 10, false));
        } else {
            ret.add(new Esc(0, 4, 2, true));
            ret.add(new Esc(5, 9, 7, false));
            ret.add(new Esc(10, 14, 8, false));
            ret.add(new Esc(15, 19, 9, false));
            ret.add(new Esc(20, 60, 10, false));
        }
        return ret;
    }

    private List<Esc> createSagaList() {
        List<Esc> ret = new ArrayList<Esc>();
        // All three bands use par and carry the GS flag, with a base value of 0.
        ret.add(new Esc(-1, 0, 0, true, true));
        ret.add(new Esc(1, 18, 0, true, true));
        ret.add(new Esc(19, 36, 0, true, true));
        return ret;
    }

    private List<Esc> createRcgaList() {
        List<Esc> ret = new ArrayList<Esc>();
        // Every band is par-relative, so the cap ranges from par + 1 to par + 4.
        if (holesAmount == 18) {
            ret.add(new Esc(-10, 0, 1, true));
            ret.add(new Esc(1, 18, 2, true));
            ret.add(new Esc(19, 32, 3, true));
            ret.add(new Esc(33, 60, 4, true));
        } else {
            ret.add(new Esc(-10, 0, 1, true));
            ret.add(new Esc(1, 9, 2, true));
            ret.add(new Esc(10, 18, 3, true));
            ret.add(new Esc(19, 60, 4, true));
        }
        return ret;
    }

    @Override
    public String toString() {
        String s;
        switch (this) {
            case USGA:
                s = "USGA";
                break;
            case SAGA:
                s = "SAGA";
                break;
            case CONGU:
                s = "CONGU";
                break;
            case RCGA:
                s = "RCGA";
                break;
            default:
                s = "EGA";
        }

        return s;
    }

    /**
     * One handicap band: an inclusive range of handicaps and the cap applied to players within it.
     */
    private class Esc {
        private int minIndex;
        private int maxIndex;
        private boolean usePar = false;
        private boolean useGs = false;
        private int maxValue;

        public Esc(int minIndex, int maxIndex, int maxValue, boolean usePar) {
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.usePar = usePar;
            this.maxValue = maxValue;
        }

        public Esc(int minIndex, int maxIndex, int maxValue, boolean usePar, boolean useGs) {
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.usePar = usePar;
            this.useGs = useGs;
            this.maxValue = maxValue;
        }

        /**
         * Both bounds are inclusive, so band 10–19 includes both 10 and 19.
         */
        public boolean isBelongs(int index) {
            return index >= minIndex && index <= maxIndex;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public boolean isUsePar() {
            return usePar;
        }

        public boolean isUseGs() {
            return useGs;
        }
    }
}
