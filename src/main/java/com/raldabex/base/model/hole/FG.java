/*
 * Hole element with type code OPTION_FG; Hole.getHoleEndGreenPosition reads its position.
 */
package com.raldabex.base.model.hole;

public class FG extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_FG;
    }

}
