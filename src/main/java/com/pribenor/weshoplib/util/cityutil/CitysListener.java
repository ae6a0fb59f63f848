package com.pribenor.weshoplib.util.cityutil;

/**
 * Hears the region picked in {@link ShowCityUtils}. Java, so that listeners may take the bean as
 * nullable or not.
 */
public interface CitysListener {
    void getPlaceData(ProvinceAndCityBean bean);
}
