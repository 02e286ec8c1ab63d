/*
 * Hole element with type code OPTION_DOGLEG; Hole collects these for nearest-dogleg searches.
 */
package com.raldabex.base.model.hole;

public class Dogleg extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_DOGLEG;
    }

}
