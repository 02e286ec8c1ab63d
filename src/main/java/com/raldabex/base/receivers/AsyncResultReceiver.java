/*
 * Callback interface whose resultRetrieved method receives a result of type T.
 */
package com.raldabex.base.receivers;

public interface AsyncResultReceiver<T> {

    public void resultRetrieved(T result);

}
