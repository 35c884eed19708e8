/*
 * Captures the generic type Map<String, ?> as a Gson TypeToken, so that login JSON can be read
 * into a map.
 */
package com.example.wdiget.widget.manager;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class LoginMapType extends TypeToken<Map<String, ? extends Object>> {
}
