package net.prirovio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Product-Model to hold a pandora product with all attributes available
 */
public class Product implements Parcelable {

   /**
    * Fields start null, 0 or false. A Product built with the no-argument constructor has only what
    * the setters put in.
    */
   private String _itemNumber;
   private String _basisItemNumber;
   private String _name;
   private String _state;

   private String _collection;
   private String _category;

   private String _subCollection;
   private String _subCategory;

   private String _metal;
   private String _material;
   private String _color;
   private String _stone;

   /**
    * The release date stays a String and is never parsed here, so its format is whatever the
    * source supplied.
    */
   private String _releaseDate;
   /**
    * A plain int with no currency attached. It is written and read as an int when parcelled.
    */
   private int    _price;
   private String _range;
   private boolean _newest;
   private boolean _design;

   private String _details;
   private String _url;
   private int _popularIndex;

   private String _largeImage;
   private String _smallThumbnail;
   private String _mediumThumbnail;
   private String _largeThumbnail;

   private List<String> _sizeIds;

   /**
    * Getting the id of {Product}
    * 
    * @return ID
    */
   public String getItemNumber() {
      return _itemNumber;
   }

   /**
    * Setting the id of a {Product}
    * 
    * @param itemNumber
    */
   public void setItemNumber(String itemNumber) {
      this._itemNumber = itemNumber;
   }

   /**
    * Getting the basisItemNumber
    * 
    * @return basisItemNumber
    */
   public String getBasisItemNumber() {
      return _basisItemNumber;
   }

   /**
    * Setting the basisItemNumber
    * 
    * @param basisItemNumber
    */
   public void setBasisItemNumber(String basisItemNumber) {
      this._basisItemNumber = basisItemNumber;
   }

   /**
    * Setting name of proudct
    * 
    * @param name String
    */
   public void setName(String name) {
      this._name = name;
   }

   /**
    * Getting name of product
    * 
    * @return name
    */
   public String getName() {
      return this._name;
   }

   /**
    * Setting state of product
    * 
    * @param state String
    */
   public void setState(String state) {
      this._state = state;
   }

   /**
    * Getting state of product
    * 
    * @return state
    */
   public String getState() {
      return this._state;
   }

   /**
    * Setting the collection (product range) of {Product}
    * 
    * @param collection String
    */
   public void setCollection(String collection) {
      this._collection = collection;
   }

   /**
    * Getting the collection (product range) of {Product}
    * 
    * @return collection
    */
   public String getCollection() {
      return this._collection;
   }

   /**
    * Setting the category of {Product}, where it should belong to
    * 
    * @param category String
    */
   public void setCategory(String category) {
      this._category = category;
   }

   /**
    * Getting the category of {Product}, where it should belong to
    * 
    * @return category
    */
   public String getCategory() {
      return this._category;
   }

   /**
    * Setting the sub-collection (particular in jewellery)
    * 
    * @param subCollection String
    */
   public void setSubCollection(String subCollection) {
      this._subCollection = subCollection;
   }

   /**
    * Getting the sub-collection (particular in jewellery)
    * 
    * @return sub-collection
    */
   public String getSubCollection() {
      return this._subCollection;
   }

   /**
    * Setting the sub-category of {Product}
    * 
    * @param subCategory String
    */
   public void setSubCategory(String subCategory) {
      this._subCategory = subCategory;
   }

   /**
    * Getting the sub-category
    * 
    * @return sub-category
    */
   public String getSubCategory() {
      return this._subCategory;
   }

   /**
    * Setting the metal, which is used to manufact
    * 
    * @param metal String
    */
   public void setMetal(String metal) {
      this._metal = metal;
   }

   /**
    * Getting the metal used to manufact
    * 
    * @return metal
    */
   public String getMetal() {
      return this._metal;
   }

   /**
    * Setting material of {Product}
    * 
    * @param material String
    */
   public void setMaterial(String material) {
      this._material = material;
   }

   /**
    * Getting material of {Product}
    * 
    * @return material
    */
   public String getMaterial() {
      return this._material;
   }

   /**
    * Setting the color of product
    * 
    * @param color String
    */
   public void setColor(String color) {
      this._color = color;
   }

   /**
    * Getting the color
    * 
    * @return color
    */
   public String getColor() {
      return this._color;
   }

   /**
    * Setting stone used in product
    * 
    * @param stone String
    */
   public void setStone(String stone) {
      this._stone = stone;
   }

   /**
    * Getting stone of product
    * 
    * @return stone
    */
   public String getStone() {
      return this._stone;
   }

   /**
    * Setting a release date
    * 
    * @param releaseDate String
    */
   public void setReleaseDate(String releaseDate) {
      this._releaseDate = releaseDate;
   }

   /**
    * Getting release date
    * 
    * @return releaseDate
    */
   public String getReleaseDate() {
      return this._releaseDate;
   }

   /**
    * Setting price
    * 
    * @param price int
    */
   public void setPrice(int price) {
      this._price = price;
   }

   /**
    * getting price
    * 
    * @return price
    */
   public int getPrice() {
      return this._price;
   }

   /**
    * Setting range
    * 
    * @param range String
    */
   public void setRange(String range) {
      this._range = range;
   }

   /**
    * Getting range
    * 
    * @return range
    */
   public String getRange() {
      return this._range;
   }

   /**
    * Setting whether this product is one of the newest
    * 
    * @param isnewest boolean
    */
   public void setIsNewest(boolean isnewest) {
      _newest = isnewest;
   }

   /**
    * is this product the newest
    * 
    * @return isnewest
    */
   public boolean isNewest() {
      return _newest;
   }

   /**
    * Setting the product is a design
    * 
    * @param isdesign boolean
    */
   public void setIsDesign(boolean isdesign) {
      _design = isdesign;
   }

   /**
    * Is the product a design
    * 
    * @return isDesign
    */
   public boolean isDesign() {
      return _design;
   }
   
   /**
    * Setting details
    * @param details String
    */
   public void setDetails(String details) {
      _details = details;
   }
   
   /**
    * Getting details
    * @return _details 
    */
   public String getDetails() {
      return _details;
   }
   
   /**
    * Setting url
    * @param url String
    */
   public void setUrl(String url) {
      _url = url;
   }
   
   /**
    * Getting url
    * @return _url
    */
   public String getUrl() {
      return _url;
   }
   
   /**
    * Setting the popular index
    * @param index int 
    */
   public void setPopularIndex(int index) {
      _popularIndex = index;
   }
   
   /**
    * Getting the popular index
    * @return _popularIndex
    */
   public int getPopularIndex() {
      return _popularIndex;
   }
   
   /**
    * Setting large image
    * @param url String
    */
   public void setLargeImage(String url) {
      _largeImage = url;
   }
   
   /**
    * Getting large image
    * @return _largeImage
    */
   public String getLargeImage() {
      return _largeImage;
   }
   
   /**
    * Setting large thumbnail
    * @param url String
    */
   public void setLargeThumbnail(String url) {
      _largeThumbnail = url;
   }
   
   /**
    * Getting large thumbnail
    * @return _largeThumbnail
    */
   public String getLargeThumbnail() {
      return _largeThumbnail;
   }
   
   /**
    * Setting medium thumbnail
    * @param url String
    */
   public void setMediumThumbnail(String url) {
      _mediumThumbnail = url;
   }
   
   /**
    * Getting medium thumbnail
    * @return _mediumThumbnail
    */
   public String getMediumThumbnail() {
      return _mediumThumbnail;
   }
   
   /**
    * Setting small thumbnail
    * @param url String
    */
   public void setSmallThumbnail(String url) {
      _smallThumbnail = url;
   }
   
   /**
    * Getting small thumbnail
    * @return _smallThumbnail
    */
   public String getSmallThumbnail() {
      return _smallThumbnail;
   }

   /**
    * Stores the caller's list itself, not a copy, so later changes to that list show through
    * getSizeIds.
    */
   public void setSizeIds(List<String> sizes)
   {
      _sizeIds = sizes;
   }

   public List<String> getSizeIds()
   {
      return _sizeIds;
   }

   /**
    * 0 because no field is a file descriptor.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Android looks up this static field by the name CREATOR to rebuild a Product from a Parcel.
    * Renaming or removing it breaks unparcelling.
    */
   public static final Parcelable.Creator<Product> CREATOR
           = new Parcelable.Creator<Product>() {
       @Override
       public Product createFromParcel(Parcel pc) {
           return new Product(pc);
       }

       // Returns an array of the requested size filled with nulls.
       @Override
       public Product[] newArray(int size) {
           return new Product[size];
       }
   };

   /**
    * A Parcel holds no field names, only a sequence of values, so this write order must match the
    * read order in Product(Parcel) exactly. Here _state comes after _popularIndex rather than in
    * declaration order, and the reader follows that. A field added or moved on one side only
    * shifts every later value.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(_itemNumber);
      dest.writeString(_basisItemNumber);
      dest.writeString(_name);

      dest.writeString(_collection);
      dest.writeString(_category);

      dest.writeString(_subCollection);
      dest.writeString(_subCategory);

      dest.writeString(_metal);
      dest.writeString(_material);
      dest.writeString(_color);
      dest.writeString(_stone);

      dest.writeString(_releaseDate);
      dest.writeInt(_price);
      dest.writeString(_range);

      // Booleans go out as ints, 1 or 0.
      dest.writeInt(_newest ? 1 : 0);
      dest.writeInt(_design ? 1 : 0);
      dest.writeString(_details);
      dest.writeString(_url);
      dest.writeInt(_popularIndex);

      dest.writeString(_state);
      dest.writeString(_largeImage);
      dest.writeString(_smallThumbnail);
      dest.writeString(_mediumThumbnail);
      dest.writeString(_largeThumbnail);
      dest.writeStringList(_sizeIds);
   }

   /**
    * Kept alongside the Parcel constructor so Products can be created empty and filled by setters.
    */
   public Product()
   {
   }
   
   /**
    * Reads in exactly the order writeToParcel writes; check both before changing either.
    */
   public Product(Parcel pc)
   {
      _itemNumber = pc.readString();
      _basisItemNumber = pc.readString();
      _name = pc.readString();

      _collection = pc.readString();
      _category = pc.readString();

      _subCollection = pc.readString();
      _subCategory = pc.readString();

      _metal = pc.readString();
      _material = pc.readString();
      _color = pc.readString();
      _stone = pc.readString();

      _releaseDate = pc.readString();
      _price = pc.readInt();
      _range = pc.readString();

      // Only exactly 1 gives true; any other int gives false.
      _newest = pc.readInt() == 1;
      _design = pc.readInt() == 1;
      _details = pc.readString();
      _url = pc.readString();
      _popularIndex = pc.readInt();

      _state = pc.readString();
      _largeImage = pc.readString();
      _smallThumbnail = pc.readString();
      _mediumThumbnail = pc.readString();
      _largeThumbnail = pc.readString();
      _sizeIds = pc.createStringArrayList();
   }
   
}
