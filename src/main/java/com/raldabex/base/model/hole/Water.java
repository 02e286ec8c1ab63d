package com.raldabex.base.model.hole;

public class Water extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_WATER;
    }

}
