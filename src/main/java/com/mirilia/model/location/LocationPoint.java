/*
 * Holds one place as text coordinates plus name, city, district, address, postcode and country,
 * with get and set pairs. The no-argument constructor suits filling by setters, while the
 * seven-argument one sets everything except postcode and country. Coordinates stay as text, so
 * nothing here parses or range-checks them, and toString turns them into a single "lat,lng"
 * string.
 */
package com.mirilia.model.location;

public class LocationPoint {

    private String postcode; // 邮政编码
    private String country; // 地区（国家）
    /**
     * id is a primitive int, so a point built with the empty constructor reports 0.
     */
    private int id;
    private String latitude;
    private String longitude;
    private String name;
    private String city;
    private String district;
    private String address;

    public LocationPoint() {

    }

    /**
     * Parameter order is id, name, latitude, longitude, city, district, address, which differs
     * from the field order; postcode and country stay null until their setters run.
     */
    public LocationPoint(int id, String name, String latitude, String longitude, String city, String district, String address) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        // Yields only latitude then longitude, joined by a comma with no space: latitude "31.2"
        // and longitude "121.5" give "31.2,121.5", and a null coordinate prints as "null".
        return latitude+","+longitude;
    }
}
