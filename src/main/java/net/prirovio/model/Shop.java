/*
 * Holds one shop's identity, address, contact details, coordinates, type and a distance value as
 * plain fields with matching getters and setters and no other logic. Every field except _distance
 * starts null until its setter is called.
 */
package net.prirovio.model;

public class Shop {

   private String _city;
   private String _country;
   private String _email;
   private String _id;
   private String _internationalStoreId;
   /**
    * Boxed Double, so a shop without coordinates can hold null here; callers that unbox these
    * values must check for null first.
    */
   private Double _latitude;
   private Double _longitude;
   private String _name;
   private String _phone;
   private String _postalCode;
   private String _state;
   private String _street;
   private String _type;
   private String _website;
   /**
    * Starts at -1 and keeps it until setDistance is called; as a primitive int it cannot be null,
    * so -1 is what an unset distance reads as.
    */
   private int    _distance = -1;
   
   public void setCity(String city) {
      this._city = city;
   }
   
   public String getCity() {
      return this._city;
   }
   
   public void setCountry(String country) {
      this._country = country;
   }
   
   public String getCountry() {
      return this._country;
   }
   
   public void setEmail(String email) {
      this._email = email;
   }
   
   public String getEmail() {
      return this._email;
   }
   
   public void setId(String id) {
      this._id = id;
   }
   
   public String getId() {
      return this._id;
   }
   
   public void setInternationalStoreId(String id) {
      this._internationalStoreId = id;
   }
   
   public String getInternationalStoreId() {
      return this._internationalStoreId;
   }
   
   /**
    * Accepts null, which getLatitude then returns unchanged.
    */
   public void setLatitude(Double lat) {
      this._latitude = lat;
   }
   
   public Double getLatitude() {
      return this._latitude;
   }
   
   public void setLongitude(Double lon) {
      this._longitude = lon;
   }
   
   public Double getLongitude() {
      return this._longitude;
   }
   
   public void setName(String name) {
      this._name = name;
   }
   
   public String getName() {
      return this._name;
   }
   
   public void setPhone(String phone) {
      this._phone = phone;
   }
   
   public String getPhone() {
      return this._phone;
   }
   
   public void setPostalCode(String postalCode) {
      this._postalCode = postalCode;
   }
   
   public String getPostalCode() {
      return this._postalCode;
   }
   
   public void setState(String state) {
      this._state = state;
   }
   
   public String getState() {
      return this._state;
   }
   
   public void setStreet(String street) {
      this._street = street;
   }
   
   public String getStreet() {
      return this._street;
   }
   
   public void setType(String type) {
      this._type = type;
   }
   
   public String getType() {
      return this._type;
   }
   
   public void setWebsite(String website) {
      this._website = website;
   }
   
   public String getWebsite() {
      return this._website;
   }
   
   /**
    * Stores the value as given with no range check, so negatives, -1 included, are accepted.
    */
   public void setDistance(int distance) {
      this._distance = distance;
   }
   
   public int getDistance() {
      return this._distance;
   }
   
}
