/*
 * Stand-in for the analytics SDK's session handle: told by its channel when the channel has been
 * flushed and released after an unbind.
 */
package com.evriza.capptain;

public interface SessionHandle {
	void onChannelFlushed();
}
