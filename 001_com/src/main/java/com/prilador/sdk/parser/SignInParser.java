package com.prilador.sdk.parser;

import com.prilador.sdk.JsonParser;
import com.prilador.sdk.ParserTags;
import com.prilador.sdk.entity.SignInEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到解析
 */
public class SignInParser extends JsonParser<SignInEntity> {

	@Override
	public Object parseInBackgroud(Object body) {
		try {
			JSONObject json = new JSONObject(String.valueOf(body));
			ArrayList<String> pkgs = new ArrayList<String>();
			JSONArray par = json.optJSONArray(ParserTags.par);
			// A missing or non-array par field leaves the package list empty rather than null.
			for (int i = 0; par != null && i < par.length(); i++) {
				pkgs.add(par.getString(i));
			}
			return new SignInEntity(getIntegerValue(json, "ret"), getStringValue(json, ParserTags.aid),
					getStringValue(json, "url"), getStringValue(json, ParserTags.rid), getStringValue(json, "slf"), pkgs);
		} catch (Exception e) {
			// Any parse failure is rethrown unchecked with the cause kept, so callers see no
			// partial entity.
			throw new RuntimeException(e);
		}
	}
}
