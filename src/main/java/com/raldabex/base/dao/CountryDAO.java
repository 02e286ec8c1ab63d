package com.raldabex.base.dao;

import android.content.Context;

import com.raldabex.base.model.Country;

import java.util.List;

/**
 * Data access object for country list
 */
public interface CountryDAO {

    /**
     * Returns countries without their states/regions, sorted for the user's locale.
     * Refreshes the list first if the user locale has changed.
     */
    List<Country> getCountries(Context context);

    /**
     * Refresh list of countries on the device and storage from the server
     */
    void prefetchCountries(Context context);

    /**
     * Returns only countries list without their states/regions.
     */
    List<Country> getCountriesWithoutStates();

    /**
     * Returns list of states/regions for concrete country.
     * @param parentId id of concrete country
     */
    List<Country> getCountryStates(long parentId);

    /**
     * Returns single object (country) by id
     */
    Country findCountryById(long id);


}
