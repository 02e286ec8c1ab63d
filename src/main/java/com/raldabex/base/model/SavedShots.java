/*
 * Records golf shots per hole as a map from hole index to an ordered list, in which the last entry
 * is the shot in progress. recordShotPosition starts a shot at a point, and saveShot and
 * setShotClub then complete the latest one. addCurrentShots opens a new shot at each hole's last
 * rest point. Lists are created lazily, so even reading a hole creates an empty entry for it.
 * Ordered walks go through forEachHole, which visits the existing hole indexes in ascending order.
 */
package com.raldabex.base.model;

import com.raldabex.base.model.hole.XYPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedShots {

    /**
     * Keyed by hole index. The map is null until first access, and clear empties it without
     * dropping it.
     */
    private Map<Integer, List<Shot>> shots;

    private List<Shot> getShots(int holeIndex) {
        if (shots == null) {
            shots = new HashMap<Integer, List<Shot>>();
        }

        List<Shot> points = shots.get(holeIndex);
        if (points == null) {
            points = new ArrayList<Shot>();
            shots.put(holeIndex, points);
        }

        return points;
    }

    public Iterable<Shot> getShotsIterable(int holeIndex) {
        // Returns a copy, so callers may iterate over it while shots are added or removed.
        return new ArrayList<Shot>(getShots(holeIndex));
    }

    public Shot getShot(int shotIndex, int holeIndex) {
        return getShots(holeIndex).get(shotIndex);
    }

    public void recordShotPosition(int holeIndex, XYPoint position, GolfCourse course) {
        getShots(holeIndex).add(new Shot(position, course, holeIndex));
    }

    /**
     * Precondition: the hole already has a recorded shot, because on an empty hole getCurrentShot
     * returns null. Setting the rest point also resets the shot's cached distance.
     */
    public Shot saveShot(int holeIndex, XYPoint restPoint) {
        Shot shot = getCurrentShot(holeIndex);
        shot.setRestPoint(restPoint);
        shot.setDate(new Date());

        return shot;
    }

    public void setShotClub(int holeIndex, Club club) {
        getCurrentShot(holeIndex).setClub(club);
    }

    public boolean hasSavedPosition(int holeIndex) {
        return !getShots(holeIndex).isEmpty();
    }

    public void clear() {
        if (shots != null) {
            shots.clear();
        }
    }

    public void clearHoleShots(int holeIndex) {
        getShots(holeIndex).clear();
    }

    public void deleteShot(Shot shot) {
        if (shots != null) {
            for (List<Shot> holeShots : shots.values()) {
                for (Shot holeShot : holeShots) {
                    if (holeShot.equals(shot)) {
                        // Returning right after the removal stops the loop from going on over the
                        // list it just changed. Matching uses Shot.equals, so only the first shot
                        // with equal course, hole and date (or start point) is removed.
                        holeShots.remove(holeShot);
                        return;
                    }
                }
            }
        }
    }

    private Shot getCurrentShot(int holeIndex) {
        final List<Shot> shots = getShots(holeIndex);
        final int shotsCount = shots.size();
        return shotsCount > 0 ? shots.get(shotsCount - 1) : null;
    }

    public int getCurrentShotNumber(int holeIndex) {
        return getShots(holeIndex).size();
    }

    /**
     * The first shot is taken as it is. A later shot replaces it only if it has a rest point and a
     * strictly longer distance, so ties keep the earlier shot. With distances -1 (no rest point)
     * and then 120, the 120 shot wins. An empty hole yields null.
     */
    public Shot getBestShot(int holeIndex) {
        final List<Shot> shots = getShots(holeIndex);
        Shot bestShot = null;

        int i = 0;
        for (Shot shot : shots) {
            if (i == 0) {
                bestShot = shot;
            } else if (shot.getRestPoint() != null) {
                if (shot.getDistance() > bestShot.getDistance()) {
                    bestShot = shot;
                }
            }
            i++;
        }

        return bestShot;
    }

    public Shot getLastShot(int holeIndex) {
        return getCurrentShot(holeIndex);
    }

    /**
     * Only finished shots, meaning those with a rest point, are returned. They come in map
     * iteration order, not sorted by hole.
     */
    public List<Shot> getClubShots(long clubId) {
        final List<Shot> clubShots = new ArrayList<Shot>();

        if (shots != null) {
            for (List<Shot> holeShots : shots.values()) {
                for (Shot shot : holeShots) {
                    if (shot.hasRestPoint()) {
                        Club club = shot.getClub();
                        if (club != null && club.getId() == clubId) {
                            clubShots.add(shot);
                        }
                    }
                }
            }
        }
        return clubShots;
    }

    /**
     * Ids come out by ascending hole index and, within a hole, in recording order. Shots with a
     * negative id are skipped.
     */
    public List<Long> getSavedShotsIdsOrdered() {
        final List<Long> ids = new ArrayList<Long>();

        forEachHole(new HoleAction() {

            @Override
            public void perform(int holeIndex) {
                List<Shot> holeShots = shots.get(holeIndex);
                for (Shot shot : holeShots) {
                    if (shot.isPersisted()) {
                        ids.add(shot.getId());
                    }
                }
            }
        });

        return ids;
    }

    public void addShot(Shot shot) {
        getShots(shot.getHoleIndex()).add(shot);
    }

    /**
     * The new shot's start point is the previous shot's rest point, so the next stroke begins
     * where the ball stopped. Holes whose last shot is unfinished are left alone.
     */
    public void addCurrentShots(final GolfCourse course) {
        forEachHole(new HoleAction() {

            @Override
            public void perform(int holeIndex) {
                Shot shot = getCurrentShot(holeIndex);
                if (shot != null && shot.hasRestPoint()) {
                    recordShotPosition(holeIndex, shot.getRestPoint(), course);
                }
            }
        });
    }

    /**
     * Scans for the highest key, then visits 0 up to that maximum. Keys {2, 0, 5} are visited as
     * 0, 2, 5, and negative keys are never visited.
     */
    private void forEachHole(HoleAction action) {
        if (shots != null) {
            int maxHoleIndex = -1;
            for (int index : shots.keySet()) {
                if (index > maxHoleIndex) {
                    maxHoleIndex = index;
                }
            }

            for (int i = 0; i <= maxHoleIndex; i++) {
                if (shots.containsKey(i)) {
                    action.perform(i);
                }
            }
        }
    }

    private interface HoleAction {
        public void perform(int holeIndex);
    }
}
