/*
 * City picker result; the id must equal the request's id, and selectCity sets chosen and city.
 */
package net.rentarex.city;

import com.mpaas.tinyapi.ResponseModel;

/**
 * 城市选择响应。
 */
public class CityResponse extends ResponseModel {

    public CityResponse(String id) {
        super(id);
    }

    public boolean chosen; // 是否选择了城市。
    public net.rentarex.city.ui.City city; // 城市信息。

}
