/*
 * Holds a fixed country table as a JSON string and turns it into Country objects, either as one
 * flat list or as CountryData buckets grouped by first letter. getCountryCode picks a country code
 * for the device: it uses the value cached in ClientPrefs, fills that cache by matching
 * OSUtils.getMcc against the table's mcc field, and otherwise falls back to the default Locale's
 * English display country. A lazily built static map ties each English table name to a string
 * resource, and getCountryName, getCountryNameByCode and getEnName use it to move between table
 * names and localized names. Every list lookup parses the JSON again, so each call returns new
 * Country objects, while the resource map is one shared static instance.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.utils.OSUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One letter bucket of countries when built by loadData, or a single unbucketed list when built by
 * makeCountryData.
 */
public class CountryData implements Serializable {

	/**
	 * First character of every country name in this bucket; makeCountryData never sets it, so it
	 * keeps the default char value there.
	 */
	public char groupName;

	/**
	 * Countries in table order; in loadData buckets every entry shares groupName as its first
	 * character.
	 */
	public ArrayList<Country> countries;
	/**
	 * Shared cache behind getCountryMaps; it stays null until the first call to that method, and
	 * every later caller gets the same instance.
	 */
	public static HashMap<String, Integer> countryMaps;

	/**
	 * One table row; parseCountry fills only name, code and mcc, so isSelected stays false and
	 * language stays null unless a caller sets them.
	 */
	public static class Country {
		/**
		 * English name exactly as in the "cn" JSON field, also the key used in getCountryMaps.
		 */
		public String name;
		/**
		 * Value of the "pcc" field; this is what getCountryCode and getCode return and what
		 * ClientPrefs caches.
		 */
		public String code;
		/**
		 * Value of the "mcc" field, compared as a string with OSUtils.getMcc in getCountryCode.
		 */
		public String mcc;
		public boolean isSelected;
		public String language;
	}

	/**
	 * The built-in table as one flat list, for callers that take a country list reply.
	 */
	public static CountryData makeCountryData(Context context) {
		// The context argument is not read; the result carries the full table with groupName left
		// unset.
		CountryData data = new CountryData();
		// getCountries returns null if parsing fails, so countries can be null here.
		data.countries = getCountries();
		return data;
	}

	/**
	 * Builds the letter buckets in one pass over the table. It relies on entries with the same
	 * first letter sitting next to each other, because a new bucket starts whenever the letter
	 * differs from the last bucket's letter.
	 */
	public static ArrayList<CountryData> loadData() {
		// The string comes from countryJson on every call, so no parsed state is kept between
		// calls.
		String result = countryJson();
		ArrayList<CountryData> countryGroups = new ArrayList<CountryData>();
		try {
			// If parsing or any later step throws, the catch below returns whatever buckets were
			// built before the failure.
			JSONArray jsonArray = new JSONArray(result);

			// Index of the bucket that new countries are appended to; it starts at 0 even though
			// the list is empty, and haveNotGroup treats that as "no bucket yet".
			int lastPosition = 0;
			// Placeholder that is replaced on the first entry, because haveNotGroup always returns
			// true while the list is empty.
			CountryData group = new CountryData();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				// An entry with an empty name would make charAt(0) throw, ending the loop through
				// the catch block.
				CountryData.Country tempCountry = parseCountry(temp);
				// start a new group when the first letter changes
				if (haveNotGroup(countryGroups, lastPosition, tempCountry.name)) {
					// Example: "Azerbaijan" follows bucket 'A' and is added to it; then "Bahamas"
					// has 'B' != 'A', so a new bucket 'B' is made here at index 1.
					group = new CountryData();
					countryGroups.add(group);
					group.groupName = tempCountry.name.charAt(0);
					group.countries = new ArrayList <> ();
					// Always points at the bucket just added, so later checks compare against the
					// newest letter only.
					lastPosition = countryGroups.size() - 1;
				}

				// Runs for every entry, either into the bucket just created or into the current
				// one when the letter matches.
				group.countries.add(tempCountry);
			}

		} catch (Exception e) {
			// Parse errors are only printed; the caller gets a partial or empty list and no
			// exception.
			e.printStackTrace();
		}

		return countryGroups;
	}

	/**
	 * Returns true when a new bucket is needed: either no bucket exists at lastPosition yet, or
	 * that bucket's letter differs from the name's first character.
	 */
	private static boolean haveNotGroup(ArrayList<CountryData> groups, int lastPosition, final String name) {
		// The size check comes first so get is never called on an empty list; for the first entry
		// size is 0 and lastPosition is 0, so the result is true.
		if (lastPosition >= groups.size() || groups.get(lastPosition).groupName != name.charAt(0)) {

			return true;
		}
		return false;
	}

	/**
	 * Missing keys map to empty strings through optString, so the fields are never null for a
	 * well-formed object.
	 */
	private static Country parseCountry(JSONObject temp) {
		Country tempCountry = new Country();
		tempCountry.name = temp.optString("cn", "");
		tempCountry.code = temp.optString("pcc", "");
		tempCountry.mcc = temp.optString("mcc", "");
		return tempCountry;
	}

	/**
	 * Resolution order: cached ClientPrefs value, then an mcc match written into the cache, then a
	 * Locale-based name lookup that is returned but not cached. The result is an empty string when
	 * all three fail.
	 */
	public static String getCountryCode(Context context) {
		// Loaded before the branch because the cache is both read here and written inside the
		// loop.
		ClientPrefs prefs = ClientPrefs.get(context);
		//Determine whether a country code is cached
		if (prefs.getCountryCode().isEmpty()) {
			//Gets the MCC of SIM cards
			String mcc = OSUtils.getMcc(context);
			// Buckets are scanned here instead of the flat list; both hold the same entries.
			ArrayList<CountryData> countryData = loadData();
			for (CountryData ctd :  countryData) {
				for (CountryData.Country country :  ctd.countries) {
					// The loop does not stop after a match, so if several entries shared the mcc,
					// the last one's code would be the value left in prefs.
					if (country.mcc.equals(mcc)) {
						// Writing to prefs means later calls skip the scan and reuse this code,
						// until saveCountryCode replaces it.
						prefs.setCountryCode(country.code);
						prefs.save();
					}
				}
			}
		}
		//Get the cached country code
		String code = prefs.getCountryCode();
		// Reached when no cached code exists and no table entry matched the mcc.
		if (TextUtils.isEmpty(code)) {
			Locale l = Locale.getDefault();
			// Uses the US English form of the name so it can be compared with the English "cn"
			// names in the table.
			String countryName = l.getDisplayCountry(Locale.US);
			// Drops a parenthesised suffix: a display name of the form "Name (Extra)" becomes
			// "Name" after splitting on "(" and trimming.
			if(countryName.contains("(")) {
                String[] countryNames = countryName.split("\\(");
                countryName = countryNames[0].trim();
            }
			// The table lists this country as "Russian Federation", so the display name is
			// rewritten to match it exactly.
			if ("russia".equalsIgnoreCase(countryName)) {
                countryName = "Russian Federation";
            }
			// Returns "" when no table name equals countryName; that empty value is what this
			// method then returns.
			code = getCode(countryName);
		}
		return code;
	}

	//Map the country area number
	private static String getCode(String countryName) {
		// Parses the table again on every call; a parse failure gives null, handled by the check
		// below.
		ArrayList<Country> countries = getCountries();
		// The table stores this entry as "Taiwan/China", so the plain name is rewritten before the
		// exact comparison.
		if ("Taiwan".equals(countryName)) {
            countryName = "Taiwan/China";
        }
		if (countries != null) {
			for (int i=0 ; i<countries.size() ; i++) {
				// Exact, case-sensitive match; the first matching entry wins.
				if (countries.get(i).name.equals(countryName)) {
					return countries.get(i).code;
				}
			}
		}
		// Empty string, not null, when nothing matches or the table could not be parsed.
		return "";
	}

	private static String countryJson() {
		// A JSON array of objects with keys "cn", "pcc" and "mcc". Its order matters to loadData,
		// which only groups entries whose first letters are adjacent, and to getCode, where the
		// first name match wins.
		return "[{\"cn\":\"Albania\",\"pcc\":\"355\",\"mcc\":\"276\"},"+"{\"cn\":\"Algeria\",\"pcc\":\"213\",\"mcc\":\"603\"},"
				+"{\"cn\":\"Afghanistan\",\"pcc\":\"93\",\"mcc\":\"412\"},"+"{\"cn\":\"Andorra\",\"pcc\":\"376\",\"mcc\":\"213\"},"
				+"{\"cn\":\"Angola\",\"pcc\":\"244\",\"mcc\":\"631\"},"+"{\"cn\":\"Antigua and Barbuda\",\"pcc\":\"1268\",\"mcc\":\"344\"},"
				+"{\"cn\":\"Argentina\",\"pcc\":\"54\",\"mcc\":\"722\"},"+"{\"cn\":\"Armenia\",\"pcc\":\"374\",\"mcc\":\"283\"},"
				+"{\"cn\":\"Australia\",\"pcc\":\"61\",\"mcc\":\"505\"},"+"{\"cn\":\"Austria\",\"pcc\":\"43\",\"mcc\":\"232\"},"
				+"{\"cn\":\"Azerbaijan\",\"pcc\":\"994\",\"mcc\":\"400\"},"+"{\"cn\":\"Bahamas\",\"pcc\":\"1242\",\"mcc\":\"364\"},"
				+"{\"cn\":\"Bahrain\",\"pcc\":\"973\",\"mcc\":\"426\"},"+"{\"cn\":\"Bangladesh\",\"pcc\":\"880\",\"mcc\":\"470\"},"
				+"{\"cn\":\"Barbados\",\"pcc\":\"1246\",\"mcc\":\"342\"},"+"{\"cn\":\"Belarus/Byelorussia\",\"pcc\":\"375\",\"mcc\":\"257\"},"
				+"{\"cn\":\"Belgium\",\"pcc\":\"32\",\"mcc\":\"206\"},"+"{\"cn\":\"Belize\",\"pcc\":\"501\",\"mcc\":\"702\"},"
				+"{\"cn\":\"Benin\",\"pcc\":\"229\",\"mcc\":\"616\"},"+"{\"cn\":\"Bolivia\",\"pcc\":\"591\",\"mcc\":\"736\"},"
				+"{\"cn\":\"Botswana\",\"pcc\":\"267\",\"mcc\":\"652\"},"+"{\"cn\":\"Brazil\",\"pcc\":\"55\",\"mcc\":\"724\"},"
				+"{\"cn\":\"Brunei darussalam\",\"pcc\":\"673\",\"mcc\":\"528\"},"+"{\"cn\":\"Bulgaria\",\"pcc\":\"359\",\"mcc\":\"284\"},"
				+"{\"cn\":\"Burkina Faso\",\"pcc\":\"226\",\"mcc\":\"613\"},"+"{\"cn\":\"Burundi\",\"pcc\":\"257\",\"mcc\":\"642\"},"
				+"{\"cn\":\"Cambodia\",\"pcc\":\"855\",\"mcc\":\"456\"},"+"{\"cn\":\"Cameroon\",\"pcc\":\"237\",\"mcc\":\"624\"},"
				+"{\"cn\":\"Canada\",\"pcc\":\"1\",\"mcc\":\"302\"},"+"{\"cn\":\"Central African Rep.\",\"pcc\":\"236\",\"mcc\":\"623\"},"
				+"{\"cn\":\"Chad\",\"pcc\":\"235\",\"mcc\":\"622\"},"+"{\"cn\":\"Chile\",\"pcc\":\"56\",\"mcc\":\"730\"},"
				+"{\"cn\":\"China\",\"pcc\":\"86\",\"mcc\":\"460\"},"+"{\"cn\":\"Colombia\",\"pcc\":\"57\",\"mcc\":\"732\"},"
				+"{\"cn\":\"Congo(DRC)\",\"pcc\":\"243\",\"mcc\":\"630\"},"+"{\"cn\":\"Congo(Republic)\",\"pcc\":\"242\",\"mcc\":\"629\"},"
				+"{\"cn\":\"Cook Islands\",\"pcc\":\"682\",\"mcc\":\"548\"},"+"{\"cn\":\"Costa Rica\",\"pcc\":\"506\",\"mcc\":\"712\"},"
				+"{\"cn\":\"Cote D lvoire\",\"pcc\":\"225\",\"mcc\":\"612\"},"+"{\"cn\":\"Cuba\",\"pcc\":\"53\",\"mcc\":\"368\"},"
				+"{\"cn\":\"Cyprus\",\"pcc\":\"357\",\"mcc\":\"280\"},"+"{\"cn\":\"Czech Republic\",\"pcc\":\"420\",\"mcc\":\"230\"},"
				+"{\"cn\":\"Denmark\",\"pcc\":\"45\",\"mcc\":\"238\"},"+"{\"cn\":\"Djibouti\",\"pcc\":\"253\",\"mcc\":\"638\"},"
				+"{\"cn\":\"Dominican Rep.\",\"pcc\":\"1809\",\"mcc\":\"370\"},"+"{\"cn\":\"Ecuador\",\"pcc\":\"593\",\"mcc\":\"740\"},"
				+"{\"cn\":\"Egypt\",\"pcc\":\"20\",\"mcc\":\"602\"},"+"{\"cn\":\"El Salvador\",\"pcc\":\"503\",\"mcc\":\"706\"},"
				+"{\"cn\":\"Estonia\",\"pcc\":\"372\",\"mcc\":\"248\"},"+"{\"cn\":\"Ethiopia\",\"pcc\":\"251\",\"mcc\":\"636\"},"
				+"{\"cn\":\"Fiji\",\"pcc\":\"679\",\"mcc\":\"542\"},"+"{\"cn\":\"Finland\",\"pcc\":\"358\",\"mcc\":\"244\"},"
				+"{\"cn\":\"France\",\"pcc\":\"33\",\"mcc\":\"208\"},"+"{\"cn\":\"French Guiana\",\"pcc\":\"594\",\"mcc\":\"742\"},"
				+"{\"cn\":\"Gabon\",\"pcc\":\"241\",\"mcc\":\"628\"},"+"{\"cn\":\"Gambia\",\"pcc\":\"220\",\"mcc\":\"607\"},"
				+"{\"cn\":\"Georgia\",\"pcc\":\"995\",\"mcc\":\"282\"},"+"{\"cn\":\"Germany\",\"pcc\":\"49\",\"mcc\":\"262\"},"
				+"{\"cn\":\"Ghana\",\"pcc\":\"233\",\"mcc\":\"620\"},"+"{\"cn\":\"Gibraltar\",\"pcc\":\"350\",\"mcc\":\"266\"},"
				+"{\"cn\":\"Greece\",\"pcc\":\"30\",\"mcc\":\"202\"},"+"{\"cn\":\"Grenada\",\"pcc\":\"1809\",\"mcc\":\"352\"},"
				+"{\"cn\":\"Guam\",\"pcc\":\"1671\",\"mcc\":\"535\"},"+"{\"cn\":\"Guatemala\",\"pcc\":\"502\",\"mcc\":\"704\"},"
				+"{\"cn\":\"Guinea\",\"pcc\":\"224\",\"mcc\":\"611\"},"+"{\"cn\":\"Guyana\",\"pcc\":\"592\",\"mcc\":\"738\"},"
				+"{\"cn\":\"Haiti\",\"pcc\":\"509\",\"mcc\":\"372\"},"+"{\"cn\":\"Honduras\",\"pcc\":\"504\",\"mcc\":\"708\"},"
				+"{\"cn\":\"Hong Kong\",\"pcc\":\"852\",\"mcc\":\"454\"},"+"{\"cn\":\"Hungary\",\"pcc\":\"36\",\"mcc\":\"216\"},"
				+"{\"cn\":\"Iceland\",\"pcc\":\"354\",\"mcc\":\"274\"},"+"{\"cn\":\"India\",\"pcc\":\"91\",\"mcc\":\"404\"},"
				+"{\"cn\":\"Indonesia\",\"pcc\":\"62\",\"mcc\":\"510\"},"+"{\"cn\":\"Iraq\",\"pcc\":\"964\",\"mcc\":\"418\"},"
				+"{\"cn\":\"Iran\",\"pcc\":\"98\",\"mcc\":\"432\"},"+"{\"cn\":\"Ireland\",\"pcc\":\"353\",\"mcc\":\"272\"},"
				+"{\"cn\":\"Israel\",\"pcc\":\"972\",\"mcc\":\"000\"},"+"{\"cn\":\"Italy\",\"pcc\":\"39\",\"mcc\":\"222\"},"
				+"{\"cn\":\"Jamaica\",\"pcc\":\"1876\",\"mcc\":\"338\"},"+"{\"cn\":\"Japan\",\"pcc\":\"81\",\"mcc\":\"440\"},"
				+"{\"cn\":\"Jordan\",\"pcc\":\"962\",\"mcc\":\"416\"},"+"{\"cn\":\"Kazakhstan\",\"pcc\":\"7\",\"mcc\":\"401\"},"
				+"{\"cn\":\"Kenya\",\"pcc\":\"254\",\"mcc\":\"639\"},"+"{\"cn\":\"Korea\",\"pcc\":\"82\",\"mcc\":\"450\"},"
				+"{\"cn\":\"Korea Democratic Rep.\",\"pcc\":\"850\",\"mcc\":\"467\"},"+"{\"cn\":\"Kuwait\",\"pcc\":\"965\",\"mcc\":\"419\"},"
				+"{\"cn\":\"Kyrgyzstan\",\"pcc\":\"996\",\"mcc\":\"437\"},"+"{\"cn\":\"Lao People s Democratic Rep.\",\"pcc\":\"856\",\"mcc\":\"457\"},"
				+"{\"cn\":\"Latvia\",\"pcc\":\"371\",\"mcc\":\"247\"},"+"{\"cn\":\"Lebanon\",\"pcc\":\"961\",\"mcc\":\"415\"},"
				+"{\"cn\":\"Lesotho\",\"pcc\":\"266\",\"mcc\":\"651\"},"+"{\"cn\":\"Liberia\",\"pcc\":\"231\",\"mcc\":\"618\"},"
				+"{\"cn\":\"Libya\",\"pcc\":\"218\",\"mcc\":\"606\"},"+"{\"cn\":\"Liechtenstein\",\"pcc\":\"423\",\"mcc\":\"295\"},"
				+"{\"cn\":\"Lithuania\",\"pcc\":\"370\",\"mcc\":\"246\"},"+"{\"cn\":\"Luxembourg\",\"pcc\":\"352\",\"mcc\":\"270\"},"
				+"{\"cn\":\"Macao\",\"pcc\":\"853\",\"mcc\":\"455\"},"+"{\"cn\":\"Madagascar\",\"pcc\":\"261\",\"mcc\":\"646\"},"
				+"{\"cn\":\"Malawi\",\"pcc\":\"265\",\"mcc\":\"650\"},"+"{\"cn\":\"Malaysia\",\"pcc\":\"60\",\"mcc\":\"502\"},"
				+"{\"cn\":\"Maldives\",\"pcc\":\"960\",\"mcc\":\"472\"},"+"{\"cn\":\"Mali\",\"pcc\":\"223\",\"mcc\":\"610\"},"
				+"{\"cn\":\"Malta\",\"pcc\":\"356\",\"mcc\":\"278\"},"+"{\"cn\":\"Mauritania\",\"pcc\":\"222\",\"mcc\":\"609\"},"
				+"{\"cn\":\"Mauritius\",\"pcc\":\"230\",\"mcc\":\"617\"},"+"{\"cn\":\"Mexico\",\"pcc\":\"52\",\"mcc\":\"334\"},"
				+"{\"cn\":\"Moldova\",\"pcc\":\"373\",\"mcc\":\"259\"},"+"{\"cn\":\"Monaco\",\"pcc\":\"377\",\"mcc\":\"212\"},"
				+"{\"cn\":\"Mongolia\",\"pcc\":\"976\",\"mcc\":\"428\"},"+"{\"cn\":\"Montserrat\",\"pcc\":\"1664\",\"mcc\":\"354\"},"
				+"{\"cn\":\"Morocco\",\"pcc\":\"212\",\"mcc\":\"604\"},"+"{\"cn\":\"Mozambique\",\"pcc\":\"258\",\"mcc\":\"643\"},"
				+"{\"cn\":\"Myanmar\",\"pcc\":\"95\",\"mcc\":\"414\"},"+"{\"cn\":\"Namibia\",\"pcc\":\"264\",\"mcc\":\"649\"},"
				+"{\"cn\":\"Nauru\",\"pcc\":\"674\",\"mcc\":\"536\"},"+"{\"cn\":\"Nepal\",\"pcc\":\"977\",\"mcc\":\"429\"},"
				+"{\"cn\":\"Netherlands\",\"pcc\":\"31\",\"mcc\":\"204\"},"+"{\"cn\":\"New Zealand\",\"pcc\":\"64\",\"mcc\":\"530\"},"
				+"{\"cn\":\"Nicaragua\",\"pcc\":\"505\",\"mcc\":\"710\"},"+"{\"cn\":\"Niger\",\"pcc\":\"227\",\"mcc\":\"614\"},"
				+"{\"cn\":\"Nigeria\",\"pcc\":\"234\",\"mcc\":\"621\"},"+"{\"cn\":\"Norway\",\"pcc\":\"47\",\"mcc\":\"242\"},"
				+"{\"cn\":\"Oman\",\"pcc\":\"968\",\"mcc\":\"422\"},"+"{\"cn\":\"Pakistan\",\"pcc\":\"92\",\"mcc\":\"410\"},"
				+"{\"cn\":\"Panama\",\"pcc\":\"507\",\"mcc\":\"714\"},"+"{\"cn\":\"Papua New Guinea\",\"pcc\":\"675\",\"mcc\":\"537\"},"
				+"{\"cn\":\"Paraguay\",\"pcc\":\"595\",\"mcc\":\"744\"},"+"{\"cn\":\"Peru\",\"pcc\":\"51\",\"mcc\":\"716\"},"
				+"{\"cn\":\"Philippines\",\"pcc\":\"63\",\"mcc\":\"515\"},"+"{\"cn\":\"Poland\",\"pcc\":\"48\",\"mcc\":\"260\"},"
				+"{\"cn\":\"Portugal\",\"pcc\":\"351\",\"mcc\":\"268\"},"+"{\"cn\":\"Puerto Rico\",\"pcc\":\"1787\",\"mcc\":\"330\"},"
				+"{\"cn\":\"Qatar\",\"pcc\":\"974\",\"mcc\":\"427\"},"+"{\"cn\":\"Rwanda\",\"pcc\":\"250\",\"mcc\":\"635\"},"
				+"{\"cn\":\"Romania\",\"pcc\":\"40\",\"mcc\":\"226\"},"+"{\"cn\":\"Russian Federation\",\"pcc\":\"7\",\"mcc\":\"250\"},"
				+"{\"cn\":\"San Marino\",\"pcc\":\"378\",\"mcc\":\"292\"},"+"{\"cn\":\"Sao-Tome and Principe\",\"pcc\":\"239\",\"mcc\":\"626\"},"
				+"{\"cn\":\"Saudi Arabia\",\"pcc\":\"966\",\"mcc\":\"420\"},"+"{\"cn\":\"Senegal\",\"pcc\":\"221\",\"mcc\":\"608\"},"
				+"{\"cn\":\"Seychelles\",\"pcc\":\"248\",\"mcc\":\"633\"},"+"{\"cn\":\"Sierra Leone\",\"pcc\":\"232\",\"mcc\":\"619\"},"
				+"{\"cn\":\"Singapore\",\"pcc\":\"65\",\"mcc\":\"525\"},"+"{\"cn\":\"Slovenia\",\"pcc\":\"386\",\"mcc\":\"293\"},"
				+"{\"cn\":\"Solomon Islands\",\"pcc\":\"677\",\"mcc\":\"540\"},"+"{\"cn\":\"Somalia\",\"pcc\":\"252\",\"mcc\":\"637\"},"
				+"{\"cn\":\"South Africa\",\"pcc\":\"27\",\"mcc\":\"655\"},"+"{\"cn\":\"Spain\",\"pcc\":\"34\",\"mcc\":\"214\"},"
				+"{\"cn\":\"Sri Lanka\",\"pcc\":\"94\",\"mcc\":\"413\"},"+"{\"cn\":\"Saint Lucia\",\"pcc\":\"1758\",\"mcc\":\"358\"},"
				+"{\"cn\":\"Sudan\",\"pcc\":\"249\",\"mcc\":\"634\"},"+"{\"cn\":\"Suriname\",\"pcc\":\"597\",\"mcc\":\"746\"},"
				+"{\"cn\":\"Swaziland\",\"pcc\":\"268\",\"mcc\":\"653\"},"+"{\"cn\":\"Sweden\",\"pcc\":\"46\",\"mcc\":\"240\"},"
				+"{\"cn\":\"Switzerland\",\"pcc\":\"41\",\"mcc\":\"228\"},"+"{\"cn\":\"Syria\",\"pcc\":\"963\",\"mcc\":\"417\"},"
				+"{\"cn\":\"Taiwan/China\",\"pcc\":\"886\",\"mcc\":\"466\"},"+"{\"cn\":\"Tajikistan\",\"pcc\":\"992\",\"mcc\":\"436\"},"
				+"{\"cn\":\"Tanzania\",\"pcc\":\"255\",\"mcc\":\"640\"},"+"{\"cn\":\"Thailand\",\"pcc\":\"66\",\"mcc\":\"520\"},"
				+"{\"cn\":\"Togo\",\"pcc\":\"228\",\"mcc\":\"615\"},"+"{\"cn\":\"Tonga\",\"pcc\":\"676\",\"mcc\":\"539\"},"
				+"{\"cn\":\"Trinidad & Tobago\",\"pcc\":\"1809\",\"mcc\":\"374\"},"+"{\"cn\":\"Tunisia\",\"pcc\":\"216\",\"mcc\":\"605\"},"
				+"{\"cn\":\"Turkey\",\"pcc\":\"90\",\"mcc\":\"286\"},"+"{\"cn\":\"Turkmenistan\",\"pcc\":\"993\",\"mcc\":\"438\"},"
				+"{\"cn\":\"Uganda\",\"pcc\":\"256\",\"mcc\":\"641\"},"+"{\"cn\":\"Ukraine\",\"pcc\":\"380\",\"mcc\":\"255\"},"
				+"{\"cn\":\"United Arab Emirates\",\"pcc\":\"971\",\"mcc\":\"424\"},"+"{\"cn\":\"United Kingdom\",\"pcc\":\"44\",\"mcc\":\"234\"},"
				+"{\"cn\":\"United States\",\"pcc\":\"1\",\"mcc\":\"310\"},"+"{\"cn\":\"Uruguay\",\"pcc\":\"598\",\"mcc\":\"748\"},"
				+"{\"cn\":\"Uzbekistan\",\"pcc\":\"998\",\"mcc\":\"434\"},"
				+"{\"cn\":\"Venezuela\",\"pcc\":\"58\",\"mcc\":\"734\"},"+"{\"cn\":\"Vietnam\",\"pcc\":\"84\",\"mcc\":\"452\"},"
				+"{\"cn\":\"Yemen\",\"pcc\":\"967\",\"mcc\":\"421\"},"+"{\"cn\":\"Yugoslavia\",\"pcc\":\"381\",\"mcc\":\"000\"},"
				+"{\"cn\":\"Zambia\",\"pcc\":\"260\",\"mcc\":\"645\"},"
				+"{\"cn\":\"Zimbabwe\",\"pcc\":\"263\",\"mcc\":\"648\"}]";
	}

	/**
	 * Flat parse of the same table used by loadData, keeping JSON order; each call builds new
	 * Country objects.
	 */
	public static ArrayList<Country> getCountries() {
		String result = countryJson();

		try {
			// Any JSON error skips the list and ends in a null return, unlike loadData which
			// returns a list.
			JSONArray jsonArray = new JSONArray(result);
			ArrayList<CountryData.Country> countries = new ArrayList <> ();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				CountryData.Country tempCountry = parseCountry(temp);
				countries.add(tempCountry);
			}
			// The list is returned only after every entry parsed, so a partial list is never
			// handed out.
			return countries;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null return; getCode checks for it, so callers of this method need to check for it as
		// well.
		return null;
	}

	/**
	 * Overwrites the cached code that getCountryCode reads first, so later calls return this value
	 * without consulting the mcc or Locale.
	 */
	public static void saveCountryCode(Context context, String country) {
		ClientPrefs clientPrefs = ClientPrefs.get(context);
		// The value is stored as given, with no check against the table, and is then persisted by
		// save.
		clientPrefs.setCountryCode(country);
		clientPrefs.save();
	}

	//Gets the country name for the current language
	public static String getCountryName(Context context, String enName) {
		// Reassigns the static field to the instance that getCountryMaps returns, which is the
		// existing map after the first build.
		countryMaps = getCountryMaps();
		// Names not in the map are returned unchanged, so callers always get a non-null string for
		// a non-null name.
		if (countryMaps.containsKey(enName)) {
			int resId = countryMaps.get(enName);
			String mCountryName;
			// These three resources are shown with the xn_china string and a "/" in front of their
			// own string; getEnName builds the same form so it can reverse this.
			if(resId == R.string.HK || resId == R.string.TW || resId == R.string.MAU) {
				mCountryName = context.getString(R.string.xn_china) + "/" + context.getString(resId);
			} else {
				mCountryName = context.getString(resId);
			}
			return mCountryName;
		} else {
			return enName;
		}
	}

	/**
	 * Finds the first entry whose code equals the argument and returns its localized name, or ""
	 * when no entry matches.
	 */
	public static String getCountryNameByCode(Context context, String code) {
		// The list comes from getCountries, so it is rebuilt on every call.
		ArrayList<Country> mData = getCountries();
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).code.equals(code)) {
				// The name is used directly as the map key; the int comes from unboxing the
				// Integer that get returns.
				int resId = getCountryMaps().get(mData.get(i).name);
				// Only positive IDs are passed to getString.
				if (resId > 0) {
					// Unlike getCountryName, no xn_china prefix is added here, even for the three
					// resources that getCountryName prefixes.
					return context.getString(resId);
				}
			}
		}
		// Also reached when the only matching entries fail the resId check.
		return "";
	}

	//A map of English country names to ResourceID
	public static HashMap<String, Integer> getCountryMaps() {
		// Built once on first use and then reused for the life of the process, since nothing here
		// clears the field.
		if(countryMaps == null) {
			countryMaps = new HashMap <> ();
			// Keys must equal the "cn" strings of the table exactly, because every lookup in this
			// class is an exact string match.
			countryMaps.put("Albania", R.string.AL);
			countryMaps.put("Algeria", R.string.DZ);
			countryMaps.put("Afghanistan", R.string.AF);
			countryMaps.put("Andorra", R.string.AD);
			countryMaps.put("Angola", R.string.AO);
			countryMaps.put("Antigua and Barbuda", R.string.AG);
			countryMaps.put("Argentina", R.string.AR);
			countryMaps.put("Armenia", R.string.AM);
			countryMaps.put("Australia", R.string.AU);
			countryMaps.put("Austria", R.string.AT);
			countryMaps.put("Azerbaijan", R.string.AZ);
			countryMaps.put("Bahamas", R.string.BS);
			countryMaps.put("Bahrain", R.string.BH);
			countryMaps.put("Bangladesh", R.string.BD);
			countryMaps.put("Barbados", R.string.BB);
			countryMaps.put("Belarus/Byelorussia", R.string.BY);
			countryMaps.put("Belgium", R.string.BE);
			countryMaps.put("Belize", R.string.BZ);
			countryMaps.put("Benin", R.string.BJ);
			countryMaps.put("Bolivia", R.string.BO);
			countryMaps.put("Botswana", R.string.BW);
			countryMaps.put("Brazil", R.string.BR);
			countryMaps.put("Brunei darussalam", R.string.BN);
			countryMaps.put("Bulgaria", R.string.BG);
			countryMaps.put("Burkina Faso", R.string.BF);
			countryMaps.put("Burundi", R.string.BI);
			countryMaps.put("Cambodia", R.string.KH);
			countryMaps.put("Cameroon", R.string.CM);
			countryMaps.put("Canada", R.string.CA);
			countryMaps.put("Central African Rep.", R.string.CAR);
			countryMaps.put("Chad", R.string.TD);
			countryMaps.put("Chile", R.string.CL);
			countryMaps.put("China", R.string.CN);
			countryMaps.put("Colombia", R.string.CO);
			countryMaps.put("Congo(DRC)", R.string.COG);
			countryMaps.put("Congo(Republic)", R.string.CG);
			countryMaps.put("Cook Islands", R.string.CK);
			countryMaps.put("Costa Rica", R.string.CR);
			countryMaps.put("Cote D lvoire", R.string.CI);
			countryMaps.put("Cuba", R.string.CU);
			countryMaps.put("Cyprus", R.string.CY);
			countryMaps.put("Czech Republic", R.string.CZ);
			countryMaps.put("Denmark", R.string.DK);
			countryMaps.put("Djibouti", R.string.DJ);
			countryMaps.put("Dominican Rep.", R.string.DM);
			countryMaps.put("Ecuador", R.string.EC);
			countryMaps.put("Egypt", R.string.EG);
			countryMaps.put("El Salvador", R.string.SV);
			countryMaps.put("Estonia", R.string.EE);
			countryMaps.put("Ethiopia", R.string.ET);
			countryMaps.put("Fiji", R.string.FJ);
			countryMaps.put("Finland", R.string.FI);
			countryMaps.put("France", R.string.FR);
			countryMaps.put("French Guiana", R.string.FRG);
			countryMaps.put("Gabon", R.string.GA);
			countryMaps.put("Gambia", R.string.GM);
			countryMaps.put("Georgia", R.string.GE);
			countryMaps.put("Germany", R.string.DE);
			countryMaps.put("Ghana", R.string.GH);
			countryMaps.put("Gibraltar", R.string.GBL);
			countryMaps.put("Greece", R.string.GR);
			countryMaps.put("Grenada", R.string.GD);
			countryMaps.put("Guam", R.string.GU);
			countryMaps.put("Guatemala", R.string.GT);
			countryMaps.put("Guinea", R.string.GN);
			countryMaps.put("Guyana", R.string.GY);
			countryMaps.put("Haiti", R.string.HT);
			countryMaps.put("Honduras", R.string.HN);
			// Hong Kong, Taiwan/China and Macao use the resource IDs that getCountryName and
			// getEnName check before adding the xn_china prefix.
			countryMaps.put("Hong Kong", R.string.HK);
			countryMaps.put("Hungary", R.string.HU);
			countryMaps.put("Iceland", R.string.IS);
			countryMaps.put("India", R.string.IN);
			countryMaps.put("Indonesia", R.string.ID);
			countryMaps.put("Iraq", R.string.IQ);
			countryMaps.put("Iran", R.string.IR);
			countryMaps.put("Ireland", R.string.IE);
			countryMaps.put("Israel", R.string.IL);
			countryMaps.put("Italy", R.string.IT);
			countryMaps.put("Jamaica", R.string.JM);
			countryMaps.put("Japan", R.string.JP);
			countryMaps.put("Jordan", R.string.JO);
			countryMaps.put("Kazakhstan", R.string.KZ);
			countryMaps.put("Kenya", R.string.KE);
			countryMaps.put("Korea", R.string.KR);
			countryMaps.put("Korea Democratic Rep.", R.string.KP);
			countryMaps.put("Kuwait", R.string.KW);
			countryMaps.put("Kyrgyzstan", R.string.KG);
			countryMaps.put("Lao People s Democratic Rep.", R.string.LA);
			countryMaps.put("Latvia", R.string.LV);
			countryMaps.put("Lebanon", R.string.LB);
			countryMaps.put("Lesotho", R.string.LS);
			countryMaps.put("Liberia", R.string.LR);
			countryMaps.put("Libya", R.string.LY);
			countryMaps.put("Liechtenstein", R.string.LI);
			countryMaps.put("Lithuania", R.string.LT);
			countryMaps.put("Luxembourg", R.string.LU);
			countryMaps.put("Macao", R.string.MAU);
			countryMaps.put("Madagascar", R.string.MG);
			countryMaps.put("Malawi", R.string.MW);
			countryMaps.put("Malaysia", R.string.MY);
			countryMaps.put("Maldives", R.string.MV);
			countryMaps.put("Mali", R.string.ML);
			countryMaps.put("Malta", R.string.MT);
			countryMaps.put("Mauritania", R.string.MR);
			countryMaps.put("Mauritius", R.string.MU);
			countryMaps.put("Mexico", R.string.MX);
			countryMaps.put("Moldova", R.string.MD);
			countryMaps.put("Monaco", R.string.MC);
			countryMaps.put("Mongolia", R.string.MN);
			countryMaps.put("Montserrat", R.string.MS);
			countryMaps.put("Morocco", R.string.MA);
			countryMaps.put("Mozambique", R.string.MZ);
			countryMaps.put("Myanmar", R.string.MM);
			countryMaps.put("Namibia", R.string.NA);
			countryMaps.put("Nauru", R.string.NR);
			countryMaps.put("Nepal", R.string.NP);
			countryMaps.put("Netherlands", R.string.NL);
			countryMaps.put("New Zealand", R.string.NZ);
			countryMaps.put("Nicaragua", R.string.NI);
			countryMaps.put("Niger", R.string.NE);
			countryMaps.put("Nigeria", R.string.NG);
			countryMaps.put("Norway", R.string.NO);
			countryMaps.put("Oman", R.string.OM);
			countryMaps.put("Pakistan", R.string.PK);
			countryMaps.put("Panama", R.string.PA);
			countryMaps.put("Papua New Guinea", R.string.PG);
			countryMaps.put("Paraguay", R.string.PY);
			countryMaps.put("Peru", R.string.PE);
			countryMaps.put("Philippines", R.string.PH);
			countryMaps.put("Poland", R.string.PL);
			countryMaps.put("Portugal", R.string.PT);
			countryMaps.put("Puerto Rico", R.string.PR);
			countryMaps.put("Qatar", R.string.QA);

			countryMaps.put("Rwanda", R.string.RW);
			countryMaps.put("Romania", R.string.RO);
			countryMaps.put("Russian Federation", R.string.RU);
			countryMaps.put("San Marino", R.string.SM);
			countryMaps.put("Sao-Tome and Principe", R.string.ST);
			countryMaps.put("Saudi Arabia", R.string.SA);
			countryMaps.put("Senegal", R.string.SN);
			countryMaps.put("Seychelles", R.string.SC);
			countryMaps.put("Sierra Leone", R.string.SL);
			countryMaps.put("Singapore", R.string.SG);
			// Unlike the other keys, this name is not a "cn" value in the table, so table-based
			// lookups never reach this entry; getEnName can still return it.
			countryMaps.put("Slovakia", R.string.SLK);
			countryMaps.put("Slovenia", R.string.SI);
			countryMaps.put("Solomon Islands", R.string.SB);
			countryMaps.put("Somalia", R.string.SO);
			countryMaps.put("South Africa", R.string.ZA);
			countryMaps.put("Spain", R.string.ES);
			countryMaps.put("Sri Lanka", R.string.LK);
			countryMaps.put("Saint Lucia", R.string.LC);
			countryMaps.put("Sudan", R.string.SD);
			countryMaps.put("Suriname", R.string.SR);
			countryMaps.put("Swaziland", R.string.SZ);
			countryMaps.put("Sweden", R.string.SE);
			countryMaps.put("Switzerland", R.string.CH);
			countryMaps.put("Syria", R.string.SY);
			// The key includes "/China" so it matches the table entry and the name that getCode
			// rewrites "Taiwan" to.
			countryMaps.put("Taiwan/China", R.string.TW);
			countryMaps.put("Tajikistan", R.string.TJ);
			countryMaps.put("Tanzania", R.string.TZ);
			countryMaps.put("Thailand", R.string.TH);
			countryMaps.put("Togo", R.string.TG);
			countryMaps.put("Tonga", R.string.TO);
			countryMaps.put("Trinidad & Tobago", R.string.TAT);
			countryMaps.put("Tunisia", R.string.TN);
			countryMaps.put("Turkey", R.string.TR);
			countryMaps.put("Turkmenistan", R.string.TM);
			countryMaps.put("Uganda", R.string.UG);
			countryMaps.put("Ukraine", R.string.UA);
			countryMaps.put("United Arab Emirates", R.string.AE);
			countryMaps.put("United Kingdom", R.string.GB);
			countryMaps.put("United States", R.string.US);
			countryMaps.put("Uruguay", R.string.UY);
			countryMaps.put("Venezuela", R.string.VE);
			countryMaps.put("Vietnam", R.string.VN);
			countryMaps.put("Yemen", R.string.YE);
			countryMaps.put("Yugoslavia", R.string.YL);
			// Insertion order does not matter for a HashMap; this entry works the same as if it
			// sat in alphabetical order.
			countryMaps.put("Uzbekistan", R.string.UZ);
			countryMaps.put("Zambia", R.string.ZM);
			countryMaps.put("Zimbabwe", R.string.ZW);
		}

		// Returns the same shared map object on every call, so changes a caller makes to it are
		// seen everywhere.
		return countryMaps;
	}

	//Get the country code based on the country name
	public static String getCode(Context context, String name) {
		// Two steps: the localized name becomes an English table name, then that name becomes a
		// code; if the first step yields "", the second step looks up "".
		String enName = getEnName(context, name);
		// Goes to the private one-argument getCode, which also applies the "Taiwan" rewrite.
		return getCode(enName);
	}

	//Get the country's English name from the country's name in the current language
	public static String getEnName(Context context, String name) {
		// Like getCountryName, this refreshes the static field with the shared map.
		countryMaps = getCountryMaps();
		// Empty or null names skip the search and give "".
		if(!TextUtils.isEmpty(name)) {
			// HashMap iteration order is unspecified, so if two keys produced the same localized
			// string, either could be returned.
			for (String enName : countryMaps.keySet( )) { // get all Keys
				String mCountry;
				int resId = countryMaps.get(enName);
				// Builds the display string the same way as getCountryName, so a name produced
				// there maps back to its English key here.
				if(resId == R.string.HK || resId == R.string.TW || resId == R.string.MAU) {
					mCountry = context.getString(R.string.xn_china) + "/" + context.getString(resId);
				} else {
					mCountry = context.getString(resId);
				}
				// Exact comparison against the string built for the current resources; a name
				// produced under a different locale will not match.
				if (name.equals(mCountry)){
					return enName;
				}
			}
		}
		// Returned when no key's display string equals the given name.
		return "";
	}
}
