/*
 * Stand-in for the analytics SDK's binder registry (the service side that keeps the live binders).
 */
package com.evriza.capptain;

public interface BinderRegistry {
	void register(CapptainBinder binder);

	void unregister(CapptainBinder binder);

	/**
	 * Called after a binder has reloaded its application's settings.
	 */
	void reload();
}
