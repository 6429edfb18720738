/*
 * Serializable city data; CityComparator sorts by pinyin and selectCity checks code.
 */
package net.rentarex.city.ui;

import java.io.Serializable;

public class City implements Serializable {

    public String name;
    public String pinyin;
    public String code;
    public Double latitude;
    public Double longitude;
}
