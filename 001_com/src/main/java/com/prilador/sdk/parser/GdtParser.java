package com.prilador.sdk.parser;

import com.prilador.sdk.JsonParser;
import com.prilador.sdk.ParserTags;
import com.prilador.sdk.entity.GdtEntity;

import org.json.JSONObject;

/**
 * 广点通点击解析: {"ret":0,"data":{"clickid":..,"dstlink":..}}
 */
public class GdtParser extends JsonParser<GdtEntity> {

	@Override
	public Object parseInBackgroud(Object body) {
		try {
			JSONObject json = new JSONObject(String.valueOf(body));
			JSONObject data = json.optJSONObject(ParserTags.clktype_data);
			// A missing or non-object data field becomes an empty object, so clickid and dstlink
			// are read from it instead of throwing.
			if (data == null)
				data = new JSONObject();
			return new GdtEntity(getStringValue(json, "ret"), getStringValue(data, ParserTags.clickid),
					getStringValue(data, ParserTags.dstlink));
		} catch (Exception e) {
			// Any parse failure, including a body that is not JSON, is rethrown unchecked with the
			// cause kept.
			throw new RuntimeException(e);
		}
	}
}
