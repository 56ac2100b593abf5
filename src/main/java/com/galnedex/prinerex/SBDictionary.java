/*
 * Dictionary filled from JSON in which each key maps to an object of language codes and
 * translations; the constructor's language is used, falling back to "en" when that entry is absent
 * or empty.
 */
package com.galnedex.prinerex;

import com.engine.core.Dictionary;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SBDictionary extends Dictionary {
    protected String language;

    public SBDictionary(String language){
        super();
        this.language=language;
    }

    public void setJSONContent(JSONObject content) throws JSONException {
        for (Iterator it = content.keys(); it.hasNext(); ) {
            String key = (String)it.next();
            String translation = content.getJSONObject(key).has(language) ? content.getJSONObject(key).getString(language) : null;
            // fall back to English when the translation is missing or empty
            if("".equals(translation)) translation=null;
            // If "en" is also missing, getString throws and the remaining keys are not set.
            if(translation==null) translation = content.getJSONObject(key).getString("en");
            set(key, translation);
        }
    }
}
