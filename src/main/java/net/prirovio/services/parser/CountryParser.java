package net.prirovio.services.parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.prirovio.model.Country;
import net.prirovio.model.Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryParser {

	private final static SimpleDateFormat dateParser = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	public List<Country> parse(String response) {

		List<Country> listOfCountries = new ArrayList<Country>();

		if (response != null) {
			try {
				JSONObject rootObject = new JSONObject(response);
				JSONObject data = rootObject.getJSONObject("data");
				JSONObject countries = data.getJSONObject("countries");
				JSONArray countryData = countries.getJSONArray("country");
				for (int t = 0; t < countryData.length(); t++) {
					JSONObject countryJson = countryData.getJSONObject(t);
					Country country = new Country();
					country.setName(countryJson.getString("@name"));
					country.setLocalName(countryJson.getString("@localname"));
					country.setCountryCode(countryJson.getString("@iso"));
					country.setCurrency(countryJson.getString("@currency"));
					country.setThousandSeperator(countryJson
							.getString("@thousandsseparator"));
					country.setDecimalSeperator(countryJson
							.getString("@decimalseparator"));
					try {
						Date generatedDate = dateParser
								.parse((countryJson.getString("@generated")));
						country.setGenerated(generatedDate);
					} catch (Exception e) {
						// A missing or unreadable date counts as the oldest, as an unstored one does.
						country.setGenerated(new Date(0));
					}
					country.setCategoriesLink(countryJson
							.getString("@categories"));
					country.setCatalogLink(countryJson.getString("@catalog"));
					List<Language> listOfLanguages = new ArrayList<Language>();

					JSONObject languages = countryJson.getJSONObject("languages");
					if(languages.optJSONArray("language")!=null) {
						JSONArray languageData = languages.getJSONArray("language");
						for(int q=0;q<languageData.length();q++) {
							listOfLanguages.add(parseLanguage(languageData.getJSONObject(q)));
						}
					} else if(languages.optJSONObject("language")!=null) {
						listOfLanguages.add(parseLanguage(languages.getJSONObject("language")));
					}
					country.setLanguages(listOfLanguages);
					listOfCountries.add(country);
				}

			} catch (JSONException e) {

			}
		}
		return listOfCountries;
	}
	
	private Language parseLanguage(JSONObject languageData) throws JSONException {
		Language language = new Language();
		language.setName(languageData.getString("@name"));
		language.setLocalName(languageData.getString("@localname"));
		language.setLanguageCode(languageData.getString("@iso"));
		language.setTranslationLink(languageData.getString("@translation"));
		language.setTeaserLink(languageData.getString("@teaser"));
		language.setCategoriesLink(languageData.getString("@categories"));
		language.setCatalogLink(languageData.getString("@catalog"));
		return language;
	}

}
