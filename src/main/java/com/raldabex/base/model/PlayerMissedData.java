/*
 * Kinds of missing round data, each tagged with a code from 1 to 6.
 */
package com.raldabex.base.model;

public enum PlayerMissedData {
	
	PAR(1), HCP(2),SSS(3),SLOPE(4),NOT_ENOUGH_HOLES(5),NO_CHOOSEN_TEES(6);
	
	private int code = 0;
	
	PlayerMissedData(int code){
		this.code = code;
	}
	
}
