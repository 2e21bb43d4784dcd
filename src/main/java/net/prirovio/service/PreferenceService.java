/*
 * Stores the user's chosen country, its first language, a once-only dialog flag and a teaser image
 * URL in a private SharedPreferences file, and reads them back. setSelectedCountry writes all
 * country and language values in one commit. Each getter falls back to an empty string, false or
 * the epoch when nothing was stored. hasSelectedCountry only checks the country name key, so it
 * becomes true after the first setSelectedCountry call.
 */
package net.prirovio.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Date;

import net.prirovio.MyApplication;
import net.prirovio.model.Country;
import net.prirovio.model.Language;

public enum PreferenceService {

    INSTANCE;

    private SharedPreferences _preferences;

    private PreferenceService() {
        // Runs once, on the first use of INSTANCE, and takes the context from
        // MyApplication.INSTANCE at that moment.
        _preferences = MyApplication.INSTANCE.getApplicationContext().getSharedPreferences(
                "PandoraSelection2", Context.MODE_PRIVATE);
    }

    public boolean hasSelectedCountry() {
        return _preferences.contains("country");
    }

    public void setSelectedCountry(Country country) {
        Editor editor = _preferences.edit();
        editor.putString("country", country.getName());
        editor.putString("countryCode", country.getCountryCode());
        editor.putString("catalogLink", country.getCatalogLink());
        editor.putString("categoryLink", country.getCategoriesLink());
        editor.putString("currency", country.getCurrency());
        editor.putString("thousandsSeperator", country.getThousandSeperator());
        editor.putString("decimalSeperator", country.getDecimalSeperator());
        // Kept as epoch milliseconds; getSelectedCountryCreatedDate turns it back into a Date.
        editor.putLong("created", country.getGenerated().getTime());
        // Also the default language is set here; a country without one clears both values.
        Language lang = country.getLanguages().isEmpty() ? new Language() : country.getLanguages().get(0);
        editor.putString("teaser", lang.getTeaserLink());
        editor.putString("iso", lang.getLanguageCode());
        // commit writes synchronously, so the calling thread waits until the values are saved.
        editor.commit();
    }

    public void setShowedDialog() {
        Editor editor = _preferences.edit();
        editor.putBoolean("showed_dialog", true);
        editor.commit();
    }

    public boolean hasShowedDialog() {
        return _preferences.getBoolean("showed_dialog", false);
    }

    public String getSelectedCountryCatalogLink() {
        return _preferences.getString("catalogLink", "");
    }

    public String getSelectedCountryCategoryLink() {
        return _preferences.getString("categoryLink", "");
    }

    public String getSelectedCurrency() {
        return _preferences.getString("currency", "");
    }

    public String getSelectedCountryIso() {
        return _preferences.getString("countryCode", "");
    }

    public String getSelectedLanguageIso() {
        return _preferences.getString("iso", "");
    }

    public String getSelectedCountry() {
        return _preferences.getString("country", "");
    }

    public Date getSelectedCountryCreatedDate() {
        // With nothing stored this gives Date(0), so any real generated date compares as newer.
        return new Date(_preferences.getLong("created", 0));
    }

    public String getSelectedTeaser() {
        return _preferences.getString("teaser", "");
    }

    /**
     * Kept under its own key, apart from the teaser link that setSelectedCountry stores.
     */
    public void saveTeaser(String url) {
        Editor editor = _preferences.edit();
        editor.putString("teaserImage", url);
        editor.commit();
    }

    public String getTeaser() {
        return _preferences.getString("teaserImage", "");
    }
}
