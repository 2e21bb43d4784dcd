package net.prirovio.model;

/**
 * {@link Language} which holds names, the language code and web service related links.
 */
public class Language {

   /**
    * Every field stays null until its setter runs, and setters accept any value without checks.
    */
   private String _name;
   private String _localName;
   /**
    * The code is kept exactly as given. No case or format is enforced.
    */
   private String _languageCode;

   /**
    * Categories and catalog links also exist on Country. Translation and teaser links exist only
    * here, per language.
    */
   private String _categoriesLink;
   private String _translationLink;
   private String _teaserLink;
   private String _catalogLink;
   
   /**
    * Setting the name of a {Language}
    * 
    * @param name String
    */
   public void setName(String name) {
      this._name = name;
   }
   
   /**
    * Getting the name of a {Language}
    * 
    * @return name
    */
   public String getName() {
      return this._name;
   }
   
   /**
    * Setting the local name of the {Language}
    * 
    * @param localName String
    */
   public void setLocalName(String localName) {
      this._localName = localName;
   }
   
   /**
    * Getting the local name of {Language}
    * 
    * @return local name
    */
   public String getLocalName() {
      return this._localName;
   }
   
   /**
    * Setting the language code of {Language}
    * 
    * @param languageCode String
    */
   public void setLanguageCode(String languageCode) {
      this._languageCode = languageCode;
   }
   
   /**
    * Getting the language code of a {Language}
    * 
    * @return the language code
    */
   public String getLanguageCode() {
      return this._languageCode;
   }
   
   /**
    * Setting the categories link
    * 
    * @param categoriesLink String
    */
   public void setCategoriesLink(String categoriesLink) {
      this._categoriesLink = categoriesLink;
   }
   
   /**
    * Getting the categories link
    * 
    * @return categorieslink
    */
   public String getCategoriesLink() {
      return this._categoriesLink;
   }
   
   /**
    * Setting the link of the translations
    * 
    * @param translationLink String
    */
   public void setTranslationLink(String translationLink) {
      this._translationLink = translationLink;
   }
   
   /**
    * Getting the link of the translations
    * 
    * @return translationLink
    */
   public String getTranslationLink() {
      return this._translationLink;
   }
   
   /**
    * Setting the link of teasers
    * 
    * @param teaserLink String
    */
   public void setTeaserLink(String teaserLink) {
      this._teaserLink = teaserLink;
   }
   
   /**
    * Getting the link of teasers
    * 
    * @return teaserLink
    */
   public String getTeaserLink() {
      return this._teaserLink;
   }
   
   /**
    * Setting the catalog link
    * 
    * @param catalogLink String
    */
   public void setCatalogLink(String catalogLink) {
      this._catalogLink = catalogLink;
   }
   
   /**
    * Getting the catalog link
    * 
    * @return catalogLink
    */
   public String getCatalogLink() {
      return this._catalogLink;
   }
   
}
