/*
 * Exposes Observable's protected setChanged, so callers can flag a change before notifyObservers.
 */
package com.raldabex.base.observer;

import java.util.Observable;

public final class RaldabexObservable extends Observable {

    public void observerChanged() {
        setChanged();
    }
}
