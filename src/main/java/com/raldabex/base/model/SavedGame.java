/*
 * Holds the state of a saved round as a Serializable bean: course and country ids, the current
 * hole, player results, ids of recorded shots, game type, flags and the chosen score system. Two
 * saves count as equal when they share course and country and their dates lie within one second,
 * while isSameCourse drops the date check. The score system is kept both as an int code and as the
 * enum, and setScoreSystemCode keeps the two in step.
 */
package com.raldabex.base.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SavedGame implements Serializable {
    private static final long serialVersionUID = -7101462209071202881L;

    private int courseId;
    private long countryId;
    private String courseName;
    private int currentHole;
    private Date date;
    private List<PlayerResult> players;
    private List<Long> shotIds;
    private int gameType;
    private boolean isCheckMissingInfo;

    private boolean autosave = false;

    /**
     * Only the code is written when the object is serialized, because the enum field is transient.
     * Both fields start as EGA.
     */
    private int scoreSystemCode = ScoreSystem.EGA.getCode();
    private transient ScoreSystem scoreSystem = ScoreSystem.EGA;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCurrentHole() {
        return currentHole;
    }

    public void setCurrentHole(int currentHole) {
        this.currentHole = currentHole;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<PlayerResult> getPlayers() {
        return players;
    }

    public void setPlayers(List<PlayerResult> players) {
        this.players = players;
    }

    /**
     * Builds a comma-separated list of player names. For example, "Ann, Bob, " has its last comma
     * removed to give "Ann, Bob ", which is then trimmed to "Ann, Bob". A null or empty player
     * list yields an empty string.
     */
    public String getPlayersNames() {
        StringBuffer sb = new StringBuffer();
        if (this.players != null) {
            for (PlayerResult playerResult : players) {
                sb.append(playerResult.getGolfPlayer().getName()).append(", ");
            }
            int lastComma = sb.lastIndexOf(",");
            if (lastComma >= 0) {
                sb.deleteCharAt(lastComma);
            }
        }
        return sb.toString().trim();
    }

    public List<Long> getShotIds() {
        return shotIds;
    }

    public void setShotIds(List<Long> shotIds) {
        this.shotIds = shotIds;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof SavedGame) {
            SavedGame game = (SavedGame) o;

            // The dates may differ by at most 1000 ms, so saves stamped 10:00:00.000 and
            // 10:00:01.000 match, while saves 1001 ms apart do not.
            result = game.courseId == this.courseId && game.countryId == this.countryId
                    && (Math.abs(game.date.getTime() - this.date.getTime()) < 1001L);
        }

        return result;
    }

    /**
     * Uses the same course and country test as equals but ignores the date, and returns false for
     * null.
     */
    public boolean isSameCourse(SavedGame game) {
        return game != null && game.courseId == this.courseId && game.countryId == this.countryId;
    }

    public boolean getIsCheckMissingInfo() {
        return isCheckMissingInfo;
    }

    public void setIsCheckMissingInfo(boolean checkMissingInfo) {
        isCheckMissingInfo = checkMissingInfo;
    }

    public boolean isAutosave() {
        return autosave;
    }

    public void setAutosave(boolean autosave) {
        this.autosave = autosave;
    }

    public int getScoreSystemCode() {
        return scoreSystemCode;
    }

    /**
     * The code is stored as given while the enum comes from fromCode. An unknown code such as 9 is
     * therefore kept, but the enum becomes EGA.
     */
    public void setScoreSystemCode(int scoreSystemCode) {
        this.scoreSystemCode = scoreSystemCode;
        scoreSystem = ScoreSystem.fromCode(scoreSystemCode);
    }

    public ScoreSystem getScoreSystem() {
        return scoreSystem;
    }
}
