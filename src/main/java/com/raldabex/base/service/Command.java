/*
 * Callback with a single no-argument method that MapLocalService calls when its map work ends.
 */
package com.raldabex.base.service;

public interface Command {
        public void execute();
}
