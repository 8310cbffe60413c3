/*
 * Stands in for the platform's multi-language text: texts keyed by language, here one text given in
 * the current language.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString {

    private final Map<String, String> values = new HashMap<>(2);

    public LocaleString(String value) {
        values.put(Lang.get().toString(), value);
    }

    /**
     * @return the text in the current language
     */
    public String getLocaleValue() {
        return get(Lang.get().toString());
    }

    public String get(String lang) {
        return values.get(lang);
    }
}
