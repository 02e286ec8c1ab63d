/*
 * Message passed to observers, pairing an action from the ObservableAction enum with an optional
 * payload object.
 */
package com.raldabex.base.observer;

public class ObserverNotification {

    private ObservableAction action;
    private Object data;

    public ObserverNotification(ObservableAction action, Object data) {
        this.action = action;
        this.data = data;
    }

    /**
     * Leaves data null, so getData returns null for action-only notifications.
     */
    public ObserverNotification(ObservableAction action) {
        this.action = action;
    }

    public ObservableAction getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }

    public static enum ObservableAction {
        CountryListChanged, CountryCoursesUpdated, CoursesReloadRequired
    }
}
