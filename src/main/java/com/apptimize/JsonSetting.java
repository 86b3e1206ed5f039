/*
 * Setting that exposes a Config's parsed model as JSON: get serializes config.parsed through
 * toJson, and set replaces it with the result of ConfigParser.parse on the given object.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonSetting extends Setting<JSONObject> {
	final Config config;
	private static final String[] STRINGS = { decode(""), decode("") };

	// Strings are stored XOR-encoded with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	JsonSetting(Config config) {
		this.config = config;
	}

	@Override
	public String getKey() {
		return STRINGS[1];
	}

	@Override
	public JSONObject get() {
		return this.config.parsed.toJson();
	}

	@Override
	public void set(JSONObject value) {
		// A null value is logged and ignored unless BuildConfig2.flag is set; with the flag set,
		// null is passed on to ConfigParser.parse.
		if(value == null) {
			Logger.error(Config.TAG, STRINGS[0]);
			if(!BuildConfig2.flag) return;
		}

		this.config.parsed = ConfigParser.parse(value);
	}

}
