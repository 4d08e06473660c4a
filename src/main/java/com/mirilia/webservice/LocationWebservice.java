/*
 * Looks up the device's public IP and turns an IP or a latitude/longitude pair into a
 * LocationPoint by calling HTTP location services and reading their JSON replies. On the Google
 * path, getGoogleLocation sends a reverse-geocode request and parseGoogleLocation reads the reply.
 * It uses findAddressComponents to pick a result by its types and getAddressValue to pick a
 * component inside that result. Both rely on toLowerCaseList and typesMatch, so type names compare
 * without regard to case. All methods are static and share no mutable state, and each network
 * method catches its own exceptions.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpHelper;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationWebservice {
	
	/**
	 * Tag passed to LogHelper for the debug lines written here.
	 */
	private final static String LOG_TAG = "LocationWebservice";

	private static final String IP_API_URL = "http://ip-api.com/json/";
	private static final String GOOGLE_GEOCODE_URL = "https://maps.google.com/maps/api/geocode/json";
	private static final String GOOGLE_GEOCODE_CN_URL = "https://maps.google.cn/maps/api/geocode/json";

	private static final String IP_REQUEST_PARAM = "";

	private static final String SERVICE_KEY = "";

	/**
	 * Fetches JSON from the IP URL of the currently active domain and returns one string field
	 * from it; any failure, including a missing field, is printed and yields null.
	 */
	public static String getIP2() {
		LogHelper.logDebug(LOG_TAG, "getIP()");
		String ip = null;
		try {
			JSONObject json = HttpClient2.requestJson(
					DomainCache.getActiveDomain().getIpUrl().toString() + "",
					IP_REQUEST_PARAM);
			ip = json.getString(SERVICE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}


	// return country and city
	public static LocationPoint getIPLocationIPApi2(String ip) {
		LogHelper.logDebug(LOG_TAG, "getIPLocationIPApi() :" + ip);

		LocationPoint point = null;
		try {
			String result = HttpHelper.sendGetRequest(IP_API_URL + ip,
					new HashMap<String, String>(), null);
			if (!StringUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if ("success".equals(status)) {
					point = new LocationPoint();
					// The country name goes into the city field and the city into the name field;
					// RequestJsonBuilder reads them the same way, sending getCity as country and
					// getName as city.
					point.setCity(json.getString("country"));
					point.setName(json.getString("city"));
					// An empty city makes the name fall back to the country, so the name is filled
					// whenever a country is known.
					if (TextUtils.isEmpty(json.getString("city")))
						point.setName(json.getString("country"));
					point.setLatitude(json.getString("lat"));
					point.setLongitude(json.getString("lon"));
					// For example, country "France" and city "Lyon" give the district "France
					// Lyon".
					point.setDistrict(json.getString("country") + " "
							+ json.getString("city"));
				}
			}
		} catch (Exception e) {
			// A missing field after the status check throws once the point exists, so a partly
			// filled point is still returned.
			e.printStackTrace();
		}
		return point;

	}

	// return country and city
	public static LocationPoint getIPLocationBaiduApi2(String ip, Context context) {
		LogHelper.logDebug(LOG_TAG, "getIPLocationBaiduApi() :" + ip);

		LocationPoint point = null;
		try {
			String result = HttpHelper.sendGetRequest(""
					+ ip, new HashMap<String, String>(), null);
			if (!StringUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if ("0".equals(status)) {
					point = new LocationPoint();

					point.setDistrict(json.getString("address"));
					JSONObject contentJson = json.getJSONObject("content");

					JSONObject pointJson = contentJson.getJSONObject("point");
					point.setLatitude(pointJson.getString(""));
					point.setLongitude(pointJson.getString(""));

					JSONObject addrJson = contentJson
							.getJSONObject("address_detail");
					// The city from address_detail is stored as the name, matching the
					// name-as-city convention of the IP lookup above.
					point.setName(addrJson.getString("city"));
					
					if (point.getDistrict().startsWith("")) {
						point.setCity(context.getResources().getString(R.string.china_sm));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;

	}

	/**
	 * Reverse-geocodes latlon, which is passed unchanged as the latlng parameter, in the given
	 * language; the key is the Base64-decoded SERVICE_KEY.
	 */
	public static LocationPoint getGoogleLocation(String latlon, String language) {
		LogHelper.logDebug(LOG_TAG, "getGooleLocation() :" + latlon + " "
				+ language);

		LocationPoint point = null;
		try {
			String url = GOOGLE_GEOCODE_URL + "?sensor=false"
					+ "&latlng=" + latlon + "&language=" + language + "&key="
					+ decodeBase64(SERVICE_KEY);
			// When the marker-file flag is set, the same query goes to the maps.google.cn host
			// instead.
			if (ConfigFlags.getMarkerFileExists()) {
				url = GOOGLE_GEOCODE_CN_URL + "?sensor=false"
						+ "&latlng=" + latlon + "&language=" + language + "&key="
						+ decodeBase64(SERVICE_KEY);
			}
						
			String result = HttpHelper.sendGetRequest(url,
					new HashMap<String, String>(), null);

			LogHelper.logDebug("GooleLocation::", result);

			if (!StringUtils.isEmpty(result)) {
				// An unparseable body leaves this empty object in place, and parseGoogleLocation
				// turns that into null because it has no results key.
				JSONObject gResult = new JSONObject();
				try {
					gResult = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Any non-empty response returns from here, so the null below is reached only on
				// an empty response or an exception.
				return parseGoogleLocation(gResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.logDebug(LOG_TAG, "getGooleLocation() : return null ");
		return point;
	}
	
	/**
	 * Parses a raw geocode response the way getGoogleLocation does but only logs the outcome, so a
	 * stored response can be inspected without a network call.
	 */
	public static void logGoogleLocation(String result) {
		LogHelper.logDebug(LOG_TAG, "getGooleLocation() :" + result);

		if (!StringUtils.isEmpty(result)) {
			JSONObject gResult = new JSONObject();
			try {
				gResult = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LocationPoint point = parseGoogleLocation(gResult);
			
			if (point != null) {
				LogHelper.logDebug(LOG_TAG, "" + point + " city:" + point.getName() + " country:" + point.getCity());
			}
		}
	}
	
	/**
	 * Fills the point in passes, and each later pass overwrites what an earlier one set, so the
	 * order decides which value wins. Route fills district, sublocality fills address, locality
	 * fills name, postal_code fills country, administrative_area_level_1 fills postcode and
	 * country fills city. Example: a street_address result with route "Main St" and locality
	 * "Springfield" gives district "Main St" and name "Springfield".
	 */
	public static LocationPoint parseGoogleLocation(JSONObject result) {
		
		LocationPoint point = null;
		try {
			// A missing results key throws JSONException, which is caught below so the method
			// returns null.
			JSONArray results = (JSONArray) result
					.get("results");
			if (results == null || results.length() == 0)
				return null;

			point = new LocationPoint();

			JSONArray addressArray = null;
			ArrayList<String> typeList = new ArrayList<String>();
			
			typeList.add("street_address");
			addressArray = findAddressComponents(typeList, results) ;
			typeList.clear();
			if (addressArray != null) {
				// district: street_address route
				typeList.add("route");
				String district = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(district)) {
					point.setDistrict(district);
				}
				typeList.clear();
				typeList.add("postal_code");
				String country = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(country)) {
					point.setCountry(country);
				}
				// name: street_address locality
				typeList.clear();
				typeList.add("locality");
				String name = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(name)) {
					point.setName(name);
				} 
				// postcode: administrative_area_level_1
				typeList.clear();
				typeList.add("administrative_area_level_1");
				String post = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(post)) {
					point.setPostcode(post);
				}
			} else {
				// district:  route
				
				typeList.clear();
				typeList.add("route");
				addressArray = findAddressComponents(typeList, results) ;
				if (addressArray != null) {
				typeList.add("route");
				String district = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(district)) {
					point.setDistrict(district);
				}
				typeList.clear();
				typeList.add("postal_code");
				String country = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(country)) {
					point.setCountry(country);
				}
				// name: route locality
				typeList.clear();
				typeList.add("locality");
				String name = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(name)) {
					point.setName(name);
				} 
				// postcode: route administrative_area_level_1
				typeList.clear();
				typeList.add("administrative_area_level_1");
				String post = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(post)) {
					point.setPostcode(post);
				}
				}
			}

			//sublocality
			typeList.clear();
			// The address comes only from a result whose own types include sublocality.
			typeList.add("sublocality");
			addressArray = findAddressComponents(typeList, results);
			typeList.clear();
			if (addressArray != null) {
				typeList.add("sublocality");
				String adress = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(adress)) {
					point.setAddress(adress);
				}
			}
			
			//name: locality
			typeList.clear();
			// A result typed locality overrides any name taken from the street or route result.
			typeList.add("locality");
			addressArray = findAddressComponents(typeList, results);
			typeList.clear();
			if (addressArray != null) {
				typeList.add("locality");
				String adress = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(adress)) {
					point.setName(adress);
				}
			}
			// If still unnamed, the locality component inside the sublocality result is tried.
			if (TextUtils.isEmpty(point.getName())) {
				//name: locality of the sublocality result
				typeList.clear();
				typeList.add("sublocality");
				addressArray = findAddressComponents(typeList, results);
				typeList.clear();
				if (addressArray != null) {
					typeList.add("locality");
					String adress = getAddressValue(typeList, addressArray);
					if (!TextUtils.isEmpty(adress)) {
						point.setName(adress);
					}
				}
			}

			typeList.clear();
			typeList.add("postal_code");
			// A result typed postal_code overrides the country value set from the street or route
			// result.
			addressArray = findAddressComponents(typeList, results);
			typeList.clear();
			if (addressArray != null) {
				typeList.add("postal_code");
				String country = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(country)) {
					point.setCountry(country);
				}
			}
			
			//admin : administrative_area_level_1
			typeList.clear();
			typeList.add("administrative_area_level_1");
			addressArray = findAddressComponents(typeList, results);
			typeList.clear();
			if (addressArray != null) {
				typeList.add("administrative_area_level_1");
				String post = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(post)) {
					point.setPostcode(post);
				}
			}
		
			//country
			typeList.clear();
			// The country component fills the city field, which the final fallback below reads.
			typeList.add("country");
			addressArray = findAddressComponents(typeList, results);
			typeList.clear();
			if (addressArray != null) {
				typeList.add("country");
				String city = getAddressValue(typeList, addressArray);
				if (!TextUtils.isEmpty(city)) {
					point.setCity(city);
				}
			}

			// A point with no locality anywhere is named after its country, so the name is filled
			// whenever a country component was found.
			if (TextUtils.isEmpty(point.getName()))
				point.setName(point.getCity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Returns the long_name of the first component whose types contain every requested type.
	 * Returns null for null components, an empty request or no match. A component without a types
	 * array cannot match, because toLowerCaseList returns null for it.
	 */
	private static String getAddressValue(ArrayList<String> types,
			JSONArray address_components) throws JSONException {

		if (address_components == null)
			return null;

		if (ValidationUtils.isEmpty(types))
			return null;

		for (int i = 0; i < address_components.length(); i++) {
			JSONObject component = address_components.getJSONObject(i);
			JSONArray jsonTypes = component.optJSONArray("types");
			ArrayList<String> componentTypes = toLowerCaseList(jsonTypes);

			if (typesMatch(types, componentTypes)) {
				return component.optString("long_name");
			}
		}

		return null;
	}

	/**
	 * Applies the same matching to whole geocode results and returns the address_components array
	 * of the first matching result, or null if nothing matches.
	 */
	private static JSONArray findAddressComponents(
			ArrayList<String> types, JSONArray geocode_results)
			throws JSONException {
		if (ValidationUtils.isEmpty(types))
			return null;

		if (geocode_results == null)
			return null;

		for (int i = 0; i < geocode_results.length(); i++) {
			JSONObject result = geocode_results.getJSONObject(i);
			if (result == null)
				continue;

			JSONArray address_types = result.optJSONArray("types");
			ArrayList<String> addressTypes = toLowerCaseList(address_types);

			if (typesMatch(types, addressTypes)) {
				return result.optJSONArray("address_components");
			}
		}

		return null;
	}

	/**
	 * Lower-cases each non-empty entry and drops empty ones; a null array gives null rather than
	 * an empty list, and typesMatch rejects that.
	 */
	private static ArrayList<String> toLowerCaseList(JSONArray jsonArray) {
		if (jsonArray == null)
			return null;

		ArrayList<String> list = new ArrayList<String>();

		for (int j = 0; j < jsonArray.length(); j++) {
			String type = jsonArray.optString(j);
			if (TextUtils.isEmpty(type))
				continue;

			list.add(type.toLowerCase());
		}

		return list;
	}

	/**
	 * An all-of test: ["locality","political"] matches [LOCALITY, POLITICAL] but
	 * ["locality","route"] does not. An empty request list gives false, while a list holding only
	 * empty strings passes.
	 */
	private static boolean typesMatch(ArrayList<String> reqTypes,
			ArrayList<String> addrTypes) {
		if (ValidationUtils.isEmpty(reqTypes))
			return false;

		if (addrTypes == null)
			return false;

		for (int i = 0; i < reqTypes.size(); i++) {
			String reqType = reqTypes.get(i);

			if (TextUtils.isEmpty(reqType))
				continue;

			if (!addrTypes.contains(reqType.toLowerCase()))
				return false;
		}

		return true;
	}

	/**
	 * Decodes Base64 text and builds the String with the platform default charset; returns "" only
	 * if UTF-8 is unsupported.
	 */
	public static String decodeBase64(String stringToBeDecoded) {
		String result = "";
		try {
			result = new String(Base64.decode(stringToBeDecoded.getBytes("UTF-8"), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
