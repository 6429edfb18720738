/*
 * Carries the picker type that processors check to decide which request they take.
 */
package net.rentarex;

/**
 * 请求选项
 */
public class RequestOptions {

    public final PickerType type; // 选取器类型。

    public RequestOptions(PickerType type) {
        this.type = type;
    }

}
