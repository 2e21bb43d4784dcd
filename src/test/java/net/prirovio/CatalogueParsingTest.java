package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prirovio.database.Database;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Country;
import net.prirovio.model.Product;
import net.prirovio.model.Shop;
import net.prirovio.service.PreferenceService;
import net.prirovio.services.parser.CountryParser;
import net.prirovio.services.parser.EssenceParser;
import net.prirovio.services.parser.LocationParser;
import net.prirovio.services.parser.MetadataParser;
import net.prirovio.services.parser.ProductListParser;
import net.prirovio.services.parser.ProductParser;
import net.prirovio.webservices.FetchTeaserProcessor;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the catalogue rests on: the parsers' shapes and errors, the price-range order and a
 * product's way through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueParsingTest {

	@Test
	public void priceRangesComeAnyUnderThenByLowerBoundThenOver() {
		// Stored text order would be -;450, 1800;3600, 3600;-, 450;900, 900;1800.
		Database.INSTANCE.saveMetadata(Map.of("PriceRanges",
				Map.of("P1", "-;450", "P2", "450;900", "P3", "900;1800", "P4", "1800;3600", "P5", "3600;-")));
		List<String> keys = new ArrayList<String>();
		for (BasicNameValuePair pair : ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.PRICE)) {
			keys.add(pair.getName());
		}
		assertEquals(Arrays.asList("-", "P1", "P2", "P3", "P4", "P5"), keys);
	}

	@Test
	public void productComesBackFromAParcelWithItsSizes() {
		Product product = new Product();
		product.setSizeIds(Arrays.asList("3011-50", "3011-54"));
		Parcel parcel = Parcel.obtain();
		product.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(Arrays.asList("3011-50", "3011-54"), Product.CREATOR.createFromParcel(parcel).getSizeIds());
	}

	@Test
	public void countryParserTakesOneOrManyLanguagesAndKeepsTheCountriesBeforeABrokenOneWhichAllCanBeChosen() {
		String language = "{'@name':'English','@localname':'English','@iso':'en-%s','@translation':'t','@teaser':'tz','@categories':'c','@catalog':'k'}";
		String country = "{'@name':'%1$s','@localname':'%1$s','@iso':'%1$s','@currency':'X','@thousandsseparator':',',"
				+ "'@decimalseparator':'.','@generated':'%2$s','@categories':'c','@catalog':'k','languages':{'language':%3$s}}";
		List<Country> countries = new CountryParser().parse("{'data':{'countries':{'country':["
				+ String.format(country, "GB", "2024-05-01T08:00:00", String.format(language, "gb")) + ","
				+ String.format(country, "DK", "soon", "[" + String.format(language, "dk") + "," + String.format(language, "da") + "]")
				+ "," + String.format(country, "CH", "2024-05-01T08:00:00", "[]") + ",{'@name':'broken'}," + String.format(country, "DE", "2024-05-01T08:00:00", String.format(language, "de")) + "]}}}");
		assertEquals(3, countries.size());
		assertEquals("en-gb", countries.get(0).getLanguages().get(0).getLanguageCode());
		assertTrue(countries.get(0).getGenerated() != null);
		assertEquals(2, countries.get(1).getLanguages().size());
		assertEquals("an unreadable date counts as the oldest", new Date(0), countries.get(1).getGenerated());
		assertEquals(Collections.emptyList(), new CountryParser().parse("not json"));

		// A country with that date, or with no language, is stored when chosen; one without a name sorts.
		for (Country chosen : countries.subList(1, 3)) {
			PreferenceService.INSTANCE.setSelectedCountry(chosen);
			assertEquals(chosen.getName(), PreferenceService.INSTANCE.getSelectedCountry());
		}
		assertEquals("", PreferenceService.INSTANCE.getSelectedLanguageIso());
		List<Country> sorted = new ArrayList<Country>(Arrays.asList(countries.get(2), new Country(), countries.get(0)));
		Collections.sort(sorted);
		assertEquals(3, sorted.size());
	}

	@Test
	public void teaserReplyNamesTheFirstImageOrFails() {
		FetchTeaserProcessor teaser = new FetchTeaserProcessor(RuntimeEnvironment.getApplication(),
				new HashMap<String, Object>(Map.of("url", "http://shop.example/teaser")));
		assertEquals("a.jpg", teaser.handleResponse("<teaser><image url=\"a.jpg\" /><image url=\"b.jpg\" /></teaser>").get("url"));
		assertEquals(false, teaser.handleResponse("<teaser />").get("success"));
		assertEquals(false, teaser.handleResponse("<teaser>\" /><image url=\"a.jpg\"></teaser>").get("success"));
	}

	@Test
	public void productParserTakesOneOrManySizesAndStopsAtABrokenProduct() {
		String product = "{'@id':'%s','@baseid':'b','@name':'n','@state':'active','@col':'04','@cat':'c','@subcol':'s',"
				+ "'@subcat':'s','@metal':'m','@material':'m','@color':'c','@stone':'s','@release':'r','@url':'u','@pindex':1%s}";
		List<Product> products = new ProductParser().parse("{'data':{'products':{'product':["
				+ String.format(product, "1", ",'@price':120,'@range':'P2','@newest':true,'sizes':{'size':[{'@id':'50'},{'@id':'52'}]}") + ","
				+ String.format(product, "2", ",'@price':'99','sizes':{'size':{'@id':'17'}}") + ","
				+ String.format(product, "3", "") + "," + String.format(product, "4", ",'@price':1") + "]}}}");
		assertEquals(2, products.size());
		assertEquals(Arrays.asList("50", "52"), products.get(0).getSizeIds());
		assertEquals(Arrays.asList("17"), products.get(1).getSizeIds());
		assertEquals(99, products.get(1).getPrice());
		assertEquals("", products.get(1).getRange());
		assertTrue(products.get(0).isNewest() && !products.get(1).isNewest());
		assertEquals("http://static.shop.example/consumer/jewellery/04/135x135/1.png", products.get(0).getSmallThumbnail());
	}

	@Test
	public void metadataParserWritesOpenPriceBoundsAsDashAndKeepsGroupsBeforeAnError() {
		Map<String, Map<String, String>> groups = new MetadataParser().parse("{'data':{'groups':{'group':["
				+ "{'@key':'PriceRanges','item':[{'@key':'P1','@lowervalue':'','@uppervalue':'50'},{'@key':'P5','@lowervalue':'400','@uppervalue':' '}]},"
				+ "{'@key':'Metal','item':[{'@key':'S','@value':'Silver'},{'@key':'G'}]},{'@key':'Color','item':[]}]}}}");
		assertEquals(Map.of("P1", "-;50", "P5", "400;-"), groups.get("PriceRanges"));
		assertEquals(Map.of("S", "Silver"), groups.get("Metal"));
		assertEquals(2, groups.size());
	}

	@Test
	public void essenceParserTakesOnlyTheEssenceText() {
		String doc = "{'data':{'texts':{'item':{'@key':'Texts','item':%s}}}}";
		EssenceParser parser = new EssenceParser();
		assertEquals("Be you", parser.parse(String.format(doc, "{'@key':'ExpressTheEssenceOfYou','#cdata-section':'Be you'}")));
		assertEquals("", parser.parse(String.format(doc, "{'@key':'Other','#cdata-section':'x'}")));
		assertEquals("", parser.parse(String.format(doc, "[{'@key':'ExpressTheEssenceOfYou','#cdata-section':'x'}]")));
		assertEquals("", parser.parse(null));
	}

	@Test
	public void locationAndProductListParsersFillGapsAndKeepWhatCameBeforeAnError() {
		List<Shop> shops = new LocationParser().parse("{'StoreList':[{'Name':'A','Latitude':51.5,'WebSite':null},"
				+ "{'Name':'B','Latitude':'north','WebSite':'http://b.example'},7,{'Name':'C'}]}");
		assertEquals(2, shops.size());
		assertNull(shops.get(0).getWebsite());
		assertEquals(51.5, shops.get(0).getLatitude(), 0);
		assertTrue(shops.get(1).getLatitude().isNaN());
		assertEquals(Collections.emptyList(), new LocationParser().parse("{'Stores':[]}"));

		assertEquals(Arrays.asList("1011", ""), new ProductListParser().parse("{'ProductList':[{'ItemNumber':'1011'},{}]}"));
		assertEquals(Collections.emptyList(), new ProductListParser().parse("{}"));
	}
}
