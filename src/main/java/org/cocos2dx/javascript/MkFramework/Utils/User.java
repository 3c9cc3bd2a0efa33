/*
 * Holds the uid, nickname, token and extra fields of one login, all set together by setData.
 * toString turns them into one JSON object, with the extras map nested as an object.
 */
package org.cocos2dx.javascript.MkFramework.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in user; toString gives the JSON text that JS gets from the login.
 */
public class User {
    private String uid;
    private String nickname;
    private String token;
    private Map<String, ?> extras;

    public void setData(String uid, String nickname, String token, Map<String, ?> extras) {
        this.uid = uid;
        this.nickname = nickname;
        this.token = token;
        this.extras = extras;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the name, so a null uid, nickname or token
            // leaves its key out of the text.
            return new JSONObject()
                    .put("uid", uid)
                    .put("nickname", nickname)
                    .put("token", token)
                    .put("extras", new JSONObject(extras))
                    .toString();
        } catch (JSONException e) {
            // Rethrown unchecked because toString overrides Object's method, which cannot declare
            // JSONException.
            throw new IllegalStateException(e);
        }
    }
}
