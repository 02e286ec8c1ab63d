package com.raldabex.base.model.hole;

public class MG extends AbsHoleOption {

    @Override
    public int getOptionType() {
        return AbsHoleOption.OPTION_MG;
    }

}
