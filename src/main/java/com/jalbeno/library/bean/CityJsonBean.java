/*
 * Holds one province with its cities and each city's districts, in the form fastjson fills from
 * the province JSON. The province name is also the text of the picker's first column.
 */
package com.jalbeno.library.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

/**
 * One province of assets/province.json, parsed by fastjson:
 * {"name":"浙江省","city":[{"name":"杭州市","area":["西湖区",...]},...]}.
 */
public class CityJsonBean implements IPickerViewData {

    private String name;

    /**
     * Stored under the JSON key "city".
     */
    private ArrayList<CityBean> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The annotation on both the getter and the setter maps the property to the JSON key "city"
     * for reading and writing, while the Java name stays cityList.
     */
    @JSONField(name = "city")
    public ArrayList<CityBean> getCityList() {
        return cityList;
    }

    @JSONField(name = "city")
    public void setCityList(ArrayList<CityBean> cityList) {
        this.cityList = cityList;
    }

    /**
     * The province name is what the picker's first column shows.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;

        /**
         * District names of this city, as plain strings.
         */
        private ArrayList<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<String> getArea() {
            return area;
        }

        public void setArea(ArrayList<String> area) {
            this.area = area;
        }
    }
}
