package net.rentarex;

/**
 * Picker 类型。
 */
public enum PickerType {

    /**
     * Each value is claimed by the process() check of one processor.
     */
    CHOOSE_LOCATION, CHOOSE_CITY
}
