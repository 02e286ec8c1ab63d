/*
 * Hole element with type code OPTION_EG; Hole.getHoleStartGreenPosition reads its position.
 */
package com.raldabex.base.model.hole;

public class EG extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_EG;
    }

}
