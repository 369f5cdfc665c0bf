/*
 * Reads which extra account fields (first name, last name) are offered and which are required,
 * from a metadata JSON text. The text is parsed with Gson and converted to a map, and the list
 * under "createAccountExtraInformations" is read. Each list item is a map from a type name to a
 * required flag, and each known type is recorded in a type-to-flag map. The query methods treat a
 * key that is present as enabled and its value as required.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountExtraInfo {

    private static final String TAG = "AccountExtraInfo";

    public enum AccountExtraType {
        UNKNOWN,
        FIRST_NAME,
        LAST_NAME;

        /**
         * Matches the enum name exactly and is case-sensitive, so "first_name" or null gives
         * UNKNOWN.
         */
        public static AccountExtraType getTypeFromIdType(String idType) {
            for (AccountExtraType type : AccountExtraType.values()) {
                if (type.name().equals(idType))
                    return type;
            }
            return UNKNOWN;
        }
    }

    /**
     * If the list holds the same type more than once, the later item overwrites the earlier flag.
     */
    private Map<AccountExtraType, Boolean> _accountExtraItemList = new HashMap<>();

    public AccountExtraInfo(String metadata) {
        parseMetadata(metadata);
    }

    private void parseMetadata(String metadata) {
        // Null or empty metadata leaves the map empty, so every query method returns false.
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JsonElement jsonElement = new JsonParser().parse(metadata);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Map<String, Object> metadatas = JSONUtils.createMapFromJsonObject(jsonObject);
                if (metadatas != null && metadatas.get("createAccountExtraInformations") != null) {
                    // The cast is unchecked; if the value has another shape, the cast or the loop
                    // throws, and the catch below handles it. Items added before the failure stay
                    // in the map.
                    List<Map<String, Boolean>> extraList = (List<Map<String, Boolean>>) metadatas.get("createAccountExtraInformations");
                    for (Map<String, Boolean> currentItem : extraList) {
                        AccountExtraItem extraItem = buildAccountExtraItem(currentItem);
                        if (extraItem != null)
                            _accountExtraItemList.put(extraItem._type, extraItem._isRequired);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * Returns an item for the first entry, in the map's iteration order, whose key is a known
     * type, and ignores the rest of that map. For example, {"NICKNAME": true} yields null and is
     * skipped by the caller.
     */
    public static AccountExtraItem buildAccountExtraItem(Map<String, Boolean> extra) {
        for (Map.Entry<String, Boolean> entry : extra.entrySet()) {
            if (AccountExtraType.getTypeFromIdType(entry.getKey()) != AccountExtraType.UNKNOWN) {
                // The Boolean value is unboxed, so a null value throws NullPointerException here.
                return new AccountExtraItem(AccountExtraType.getTypeFromIdType(entry.getKey()), entry.getValue());
            }
        }
        return null;
    }

    public boolean isFirstNameEnable() {
        return _accountExtraItemList.containsKey(AccountExtraType.FIRST_NAME);
    }

    public boolean isLastNameEnable() {
        return _accountExtraItemList.containsKey(AccountExtraType.LAST_NAME);
    }

    public boolean isFirstNameRequired() {
        // The enable check runs first, so get is only unboxed when the key exists; a missing key
        // would otherwise unbox null.
        return isFirstNameEnable() && _accountExtraItemList.get(AccountExtraType.FIRST_NAME);
    }

    public boolean isLastNameRequired() {
        return isLastNameEnable() && _accountExtraItemList.get(AccountExtraType.LAST_NAME);
    }

    public static class AccountExtraItem {
        AccountExtraType _type;
        boolean _isRequired;

        AccountExtraItem(AccountExtraType type, boolean isRequired) {
            _type = type;
            _isRequired = isRequired;
        }
    }
}
