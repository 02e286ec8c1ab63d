/*
 * A single hole on a course: its par, its handicap value and a list of positioned features.
 * Position getters scan that list for the first element with a given type code, and
 * isMissingPositions checks that the start and all three green points are present. Doglegs may
 * appear more than once, so they are gathered as a list and searched for the one nearest a point.
 * The element list must be set before any position method is called, because they all iterate it
 * directly.
 */
package com.raldabex.base.model.hole;

import android.location.Location;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Hole implements Serializable {

    private static final String TAG = Hole.class.getSimpleName();
    private static final long serialVersionUID = 5354281737054067736L;
    private int par;
    private int hcp;
    /**
     * May hold several elements of the same type; the single-position lookups only see the first
     * one of each type.
     */
    private List<AbsHoleOption> holeElements;

    public int getPar() {
        return par;
    }

    public void setPar(int par) {
        this.par = par;
    }

    public int getHcp() {
        return hcp;
    }

    public void setHcp(int hcp) {
        this.hcp = hcp;
    }

    public List<AbsHoleOption> getHoleElements() {
        return holeElements;
    }

    public void setHoleElements(List<AbsHoleOption> holeElements) {
        this.holeElements = holeElements;
    }

    /**
     * Returns the position of the first element whose code matches, which can itself be null; when
     * no element matches, it logs an error naming the type and returns null.
     */
    private XYPoint getPosition(int optionId) {
        for (AbsHoleOption option : holeElements) {
            if (option.getOptionType() == optionId) {
                return option.getXyPoint();
            }
        }
        Log.e(TAG, "missing hole position " + AbsHoleOption.toStringOptionType(optionId));
        return null;
    }

    /**
     * Updates only the first matching element and does nothing if no element of that type exists,
     * so it cannot add a missing feature.
     */
    private void setPosition(int optionId, XYPoint position) {
        for (AbsHoleOption option : holeElements) {
            if (option.getOptionType() == optionId) {
                option.setXyPoint(position);
                break;
            }
        }
    }

    /**
     * Short-circuits at the first null position, and each lookup that finds no element also logs
     * an error.
     */
    public boolean isMissingPositions() {
        return getHoleStartPosition() == null
                || getHoleMiddleGreenPosition() == null
                || getHoleStartGreenPosition() == null
                || getHoleEndGreenPosition() == null;
    }

    public XYPoint getHoleStartPosition() {
        return getPosition(AbsHoleOption.OPTION_START);
    }

    public void setHoleStartPosition(XYPoint point) {
        setPosition(AbsHoleOption.OPTION_START, point);
    }

    public XYPoint getHoleMiddleGreenPosition() {
        return getPosition(AbsHoleOption.OPTION_MG);
    }

    /**
     * Reads the OPTION_EG element, while the end-green getter below reads OPTION_FG.
     */
    public XYPoint getHoleStartGreenPosition() {
        return getPosition(AbsHoleOption.OPTION_EG);
    }

    public XYPoint getHoleEndGreenPosition() {
        return getPosition(AbsHoleOption.OPTION_FG);
    }

    /**
     * Returns a new list in the order the doglegs appear in holeElements; it is empty when the
     * hole has none.
     */
    public List<XYPoint> getDoglegList() {
        List<XYPoint> out = new ArrayList<>();
        for (AbsHoleOption option : holeElements) {
            if (option.getOptionType() == AbsHoleOption.OPTION_DOGLEG) {
                out.add(option.getXyPoint());
            }
        }
        return out;
    }

    /**
     * Returns null when the hole has no doglegs. Otherwise it keeps the dogleg with the smallest
     * measured distance to the given point.
     */
    public XYPoint findNearestDogleg(XYPoint xyPoint) {
        List<XYPoint> points = getDoglegList();
        float minDistance = Float.MAX_VALUE;
        XYPoint result = null;
        float[] res = new float[1];
        for (XYPoint point : points) {
            // Treats x as latitude and y as longitude and writes the distance in metres into
            // res[0].
            Location.distanceBetween(xyPoint.x, xyPoint.y, point.x, point.y, res);
            // The comparison is strict, so of two equally distant doglegs the one listed first
            // wins.
            if (res[0] < minDistance) {
                minDistance = res[0];
                result = point;
            }
        }
        return result;
    }

    /**
     * Builds a sample hole with par 4, handicap 2, one start, one each of MG, FG and EG, one
     * dogleg and three bunkers, so isMissingPositions is false for it.
     */
    @Deprecated
    public static Hole test() {
        Hole out = new Hole();
        out.setHcp(2);
        out.setPar(4);
        List<AbsHoleOption> holeOptions = new ArrayList<>();
        AbsHoleOption option = new MG();
        option.setXyPoint(new XYPoint(53.9060952835788, 27.55672574043274));
        holeOptions.add(option);
        option = new FG();
        option.setXyPoint(new XYPoint(53.90611424498114, 27.55641460418701));
        holeOptions.add(option);
        option = new EG();
        option.setXyPoint(new XYPoint(53.906063681222435, 27.557036876678467));
        holeOptions.add(option);
        option = new StartHole();
        option.setXyPoint(new XYPoint(53.90529889690847, 27.56093144416809));
        holeOptions.add(option);
        option = new Dogleg();
        option.setXyPoint(new XYPoint(53.90601311740256, 27.558077573776245));
        holeOptions.add(option);
        option = new Bunker();
        option.setXyPoint(new XYPoint(53.90570973319786, 27.55947232246399));
        holeOptions.add(option);
        option = new Bunker();
        option.setXyPoint(new XYPoint(53.90589302808501, 27.55896806716919));
        holeOptions.add(option);
        option = new Bunker();
        option.setXyPoint(new XYPoint(53.90613952683754, 27.557584047317505));
        holeOptions.add(option);
        out.setHoleElements(holeOptions);
        return out;
    }
}
