package com.raldabex.base.model.hole;

public class StartHole extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_START;
    }

}
