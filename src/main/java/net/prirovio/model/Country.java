package net.prirovio.model;

import java.util.Date;
import java.util.List;

/**
 * {@link Country} holds information of any country. Like the names, the currency, the price separators and
 * the web services related links. It also contains an {List} of {Language}, which hold mainly the same
 * information
 */
public class Country implements Comparable<Country>
{

   /**
    * All fields start null, and setters store whatever they get, null or empty included. Nothing
    * here checks or formats them.
    */
   private String _name;
   private String _localName;
   private String _countryCode;
   private String _currency;
   /**
    * The separators are Strings, not chars, so a separator may be empty or longer than one
    * character.
    */
   private String _decimalSeperator;
   private String _thousandSeperator;

   /**
    * The Date is stored and returned as the same object. Changing it through getGenerated or
    * through the caller's reference changes this Country too.
    */
   private Date   _generated;

   /**
    * Language holds its own categories and catalog links as well. This class does not choose
    * between the two.
    */
   private String _categoriesLink;
   private String _catalogLink;

   /**
    * The list is stored as given and is null until set. getLanguages hands out that same list.
    */
   private List<Language> _languages;

   /**
    * Setting the name
    * 
    * @param name String
    */
   public void setName(String name)
   {
      this._name = name;
   }

   /**
    * Getting the name
    * 
    * @return name
    */
   public String getName()
   {
      return this._name;
   }

   /**
    * Setting the local name
    * 
    * @param localName String
    */
   public void setLocalName(String localName)
   {
      this._localName = localName;
   }

   /**
    * Getting the local name
    * 
    * @return name local name
    */
   public String getLocalName()
   {
      return this._localName;
   }

   /**
    * Setting the country code
    * 
    * @param countryCode String
    */
   public void setCountryCode(String countryCode)
   {
      this._countryCode = countryCode;
   }

   /**
    * Getting the country code
    * 
    * @return the country code
    */
   public String getCountryCode()
   {
      return this._countryCode;
   }

   /**
    * Setting the currency
    * 
    * @param currency String (e.g. EUR)
    */
   public void setCurrency(String currency)
   {
      this._currency = currency;
   }

   /**
    * Getting the currency
    * 
    * @return currency
    */
   public String getCurrency()
   {
      return this._currency;
   }

   /**
    * Setting the thousand separator of prices
    * 
    * @param thousandSeperator String
    */
   public void setThousandSeperator(String thousandSeperator)
   {
      this._thousandSeperator = thousandSeperator;
   }

   /**
    * Getting the thousand separator of prices
    * 
    * @return thousandSpereator
    */
   public String getThousandSeperator()
   {
      return this._thousandSeperator;
   }

   /**
    * Setting the decimal separator of prices
    * 
    * @param decimalSeperator String
    */
   public void setDecimalSeperator(String decimalSeperator)
   {
      this._decimalSeperator = decimalSeperator;
   }

   /**
    * Getting decimal separator
    * 
    * @return decimalSeperator
    */
   public String getDecimalSeperator()
   {
      return this._decimalSeperator;
   }

   /**
    * Setting when data was generated (from)
    * 
    * @param generated Date
    */
   public void setGenerated(Date generated)
   {
      this._generated = generated;
   }

   /**
    * Getting date when data was generated
    * 
    * @return generated
    */
   public Date getGenerated()
   {
      return this._generated;
   }

   /**
    * Setting categories link
    * 
    * @param categoriesLink String
    */
   public void setCategoriesLink(String categoriesLink)
   {
      this._categoriesLink = categoriesLink;
   }

   /**
    * Getting categories link
    * 
    * @return categoriesLink
    */
   public String getCategoriesLink()
   {
      return this._categoriesLink;
   }

   /**
    * Setting catalog link
    * 
    * @param catalogLink String
    */
   public void setCatalogLink(String catalogLink)
   {
      this._catalogLink = catalogLink;
   }

   /**
    * Getting catalog link
    * 
    * @return catalogLink
    */
   public String getCatalogLink()
   {
      return this._catalogLink;
   }

   /**
    * Setting the list of {Language} available in this {Country}
    * 
    * @param languages {List} of {Language}
    */
   public void setLanguages(List<Language> languages)
   {
      this._languages = languages;
   }

   /**
    * Getting the list of {Language} available in this {Country}
    * 
    * @return languages
    */
   public List<Language> getLanguages()
   {
      return this._languages;
   }

   /**
    * Orders by _name with String.compareTo, so the order is case-sensitive by UTF-16 code unit:
    * "Zambia" sorts before "austria". A null own name, a null argument or an argument without a
    * name compares as equal to anything. equals is not overridden, so two different countries
    * with the same name compare 0 yet are not equal.
    */
   @Override
   public int compareTo(Country another)
   {
      if (this._name == null || another == null || another._name == null)
         return 0;

      return this._name.compareTo(another._name);
   }
}
