/*
 * Hole element whose type code is OPTION_BUNKER, positioned through the inherited xyPoint.
 */
package com.raldabex.base.model.hole;

public class Bunker extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_BUNKER;
    }
}
