package com.elrorio.adsdk.richmedia;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The properties of an ad view as the ad script sets and reads them: a JSON object.
 */
public class MraidProperties {

	private final JSONObject values;

	/**
	 * Parses the JSON object the script sends; anything else gives no properties.
	 */
	public MraidProperties(String json) {
		// Stays null on a parse error and on valid JSON that is not an object, such as an array or
		// a number; both end as an empty object.
		JSONObject parsed = null;
		try {
			Object o = new JSONParser().parse(json);
			if (o instanceof JSONObject)
				parsed = (JSONObject) o;
		} catch (ParseException e) {
		}
		values = (parsed != null) ? parsed : new JSONObject();
	}

	@SuppressWarnings("unchecked")
	public void setFlag(boolean flag) {
		// Stored as a JSON boolean, so from "{}" serialize gives {"flag":true}.
		values.put("flag", flag);
	}

	/** The properties as a JSON object text. */
	public String serialize() {
		return values.toJSONString();
	}
}
