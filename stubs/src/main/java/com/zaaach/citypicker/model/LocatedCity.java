// Stand-in for CityPicker's model.LocatedCity: the city found by locating the device.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
