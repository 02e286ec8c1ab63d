/*
 * Base type for the features placed on a golf hole, such as bunkers, water, doglegs, greens and
 * the start point. Each concrete subclass fixes its own integer type code through getOptionType,
 * and the shared xyPoint holds where that feature sits. Hole scans its element list and matches on
 * these codes, so every code must stay distinct. toStringOptionType turns a code into a short
 * lowercase label for log output.
 */
package com.raldabex.base.model.hole;

import com.raldabex.base.dao.CourseConst;

import java.io.Serializable;

public abstract class AbsHoleOption implements CourseConst, Serializable {

    private static final long serialVersionUID = -3610583210800780659L;
    public static final int OPTION_BUNKER = 0;        // bunker
    public static final int OPTION_WATER = 1;        // water
    public static final int OPTION_DOGLEG = 2;        // dogleg
    public static final int OPTION_EG = 3;
    public static final int OPTION_FG = 4;
    public static final int OPTION_MG = 5;            // MIDDLE GREEN
    public static final int OPTION_START = 6;        // This is the starting point


    /**
     * Stays null until setXyPoint is called, so readers of getXyPoint must allow for a missing
     * position.
     */
    protected XYPoint xyPoint;

    public abstract int getOptionType();


    public XYPoint getXyPoint() {
        return xyPoint;
    }

    public void setXyPoint(XYPoint xyPoint) {
        this.xyPoint = xyPoint;
    }

    public static String toStringOptionType(int optionType) {
        // The decimal form is the fallback: a code with no matching case keeps it, so 9 yields "9"
        // while 3 yields "eg".
        String type = Integer.toString(optionType);
        switch (optionType) {
            case OPTION_BUNKER :
                type = "bunker";
                break;
            case OPTION_WATER :
                type = "water";
                break;
            case OPTION_DOGLEG :
                type = "dogleg";
                break;
            case OPTION_EG :
                type = "eg";
                break;
            case OPTION_FG :
                type = "fg";
                break;
            case OPTION_MG :
                type = "mg";
                break;
            case OPTION_START :
                type = "start";
                break;

        }
        return type;
    }
}
