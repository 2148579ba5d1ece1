package com.zs.net.soap;

import java.util.LinkedHashMap;

/**
 * Ordered request parameters; the insertion order becomes the order of the SOAP properties.
 */
public class RequestParams {

	protected LinkedHashMap<String, Object> map;

	public RequestParams() {
		this.initMap();
	}

	/**
	 * map初始化
	 */
	private void initMap() {
		this.map = new LinkedHashMap<String, Object>();
	}

	/**
	 * put params from field name and value, ignoring null keys and values.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {

		// Null keys and null values are silently dropped, so a parameter passed as null never
		// appears in the request.
		if (key != null && value != null) {
			this.map.put(key, value);
		}
	}

	/**
	 * Get the params map.
	 * 
	 * @return LinkedHashMap
	 */
	public LinkedHashMap<String, Object> getParams() {

		// Returns the live internal map, not a copy, so a caller's changes alter these params.
		return this.map;
	}

}
