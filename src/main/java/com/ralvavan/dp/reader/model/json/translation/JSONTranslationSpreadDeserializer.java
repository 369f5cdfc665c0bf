/*
 * Turns one spread's JSON object into a TranslationSpread: each value of the object is read as a
 * bubble and stored under the bubble's own id, while the JSON key it sat under is ignored.
 */
package com.ralvavan.dp.reader.model.json.translation;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JSONTranslationSpreadDeserializer implements
		JsonDeserializer<TranslationSpread> {

	private static final String LOG_TAG = "JSONTranslationSpreadDeserializer";

	@Override
	public TranslationSpread deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		JsonObject jsonObject = json.getAsJsonObject();
		
		Map<String, TranslationBubble> bubbles = null;

		// An empty object yields a spread whose bubble map is null rather than empty.
		if(jsonObject.entrySet().size() > 0)
		{
            Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();

            bubbles = new HashMap<>();

            for(Map.Entry<String, JsonElement> entry : set)
            {
                JsonElement elem = entry.getValue();

                TranslationBubble bubble = new TranslationBubble(elem);

                if (bubble != null) {
                    // A repeated id replaces the earlier bubble, so
                    // {"a":{"id":"b1"},"c":{"id":"b1"}} keeps only the bubble from "c". A bubble
                    // without an id is stored under a null key.
                    bubbles.put(bubble.getId(), bubble);
                }
                else {
                    Log.w(LOG_TAG, "deserialize::Parsing error : Cannot instantiate TranlationBubble for JsonElement " + elem);
                }
            }

		}

        return new TranslationSpread(bubbles);
	}


}
