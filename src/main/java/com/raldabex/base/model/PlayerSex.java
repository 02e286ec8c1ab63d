package com.raldabex.base.model;

/**
 * Int codes stored in NetScoreSystem.playerSex: LADY 0, MEN 1.
 */
public final class PlayerSex {
	
	
	public static final int MEN = 1;
	
	public static final int LADY		= 0;
}
