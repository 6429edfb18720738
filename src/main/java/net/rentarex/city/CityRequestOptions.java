/*
 * Options for the city picker; the fixed CHOOSE_CITY type routes them to CityRequestProcessor,
 * which copies these fields into intent extras.
 */
package net.rentarex.city;

import net.rentarex.PickerType;

/**
 * 城市选择请求选项。
 */
public class CityRequestOptions extends net.rentarex.RequestOptions {

	public boolean showHotCities; // 是否显示热门城市。
	public String hotCities; // 热门城市数据。
	public boolean showLocatedCity; // 是否显示当前位置信息
	public boolean setLocatedCity; // 是否定位城市
	public String cities; // 城市列表。

	public CityRequestOptions() {
		super(PickerType.CHOOSE_CITY);
	}
}
