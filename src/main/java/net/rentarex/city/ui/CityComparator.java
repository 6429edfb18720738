/*
 * Orders City objects by pinyin, ignoring case; a null pinyin sorts first and two nulls compare
 * equal. Both arguments are cast to City, so any other type throws ClassCastException. The
 * constructor ignores its activity.
 */
package net.rentarex.city.ui;

import com.mpaas.tinyapi.city.view.CitySelectActivity;

import java.util.Comparator;

public final class CityComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        City c1 = (City) o1;
        City c2 = (City) o2;
        int value = 0;
        if (c1.pinyin == null && c2.pinyin == null) {
            value = 0;
        } else if (c1.pinyin == null) {
            value = -1;
        } else if (c2.pinyin == null) {
            value = 1;
        } else {
            value = c1.pinyin.compareToIgnoreCase(c2.pinyin);
        }
        return value;
    }

    public CityComparator(CitySelectActivity activity) {
    }
}
