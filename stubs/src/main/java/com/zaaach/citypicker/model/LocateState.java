// Stand-in for CityPicker's model.LocateState: states of the located-city row.
package com.zaaach.citypicker.model;

public class LocateState {
    public static final int LOCATING = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
}
