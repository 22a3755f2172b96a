/*
 * Holds the three wheels of the area picker and fills each from its own string array through an
 * ArrayWheelAdapter.
 */
package com.ixtetia.international.ui.widget.wheel;

/**
 * Fills the province, city and area wheels of the area picker.
 */
public class WheelDistrictPicker {

    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView areaWheel;

    public WheelDistrictPicker(WheelView provinceWheel, WheelView cityWheel, WheelView areaWheel) {
        this.provinceWheel = provinceWheel;
        this.cityWheel = cityWheel;
        this.areaWheel = areaWheel;
    }

    public void setData(String[] provinces, String[] cities, String[] areas) {
        // setAdapter moves each wheel back to its first item; the non-cyclic wheels stop at their
        // ends instead of wrapping.
        provinceWheel.setAdapter(new ArrayWheelAdapter<String>(provinces));
        provinceWheel.setCyclic(false);
        cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
        cityWheel.setCyclic(false);
        areaWheel.setAdapter(new ArrayWheelAdapter<String>(areas));
        areaWheel.setCyclic(false);
    }
}
