// Stand-in for CityPicker's model.City: a city the picker offers.
package com.zaaach.citypicker.model;

public class City {
    private final String name;

    /**
     * Province and code are dropped here; the library's City keeps them.
     */
    public City(String name, String province, String code) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
