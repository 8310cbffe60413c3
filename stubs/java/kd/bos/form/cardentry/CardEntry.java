/*
 * Stands in for the platform's card entry control, which shows an entry's rows as cards. It keeps
 * its hyperlink listeners and the custom properties set on each row.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class CardEntry extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>(2);

    /** row -> custom properties (field key -> its properties), merged over the calls */
    private final Map<Integer, Map<String, Object>> rowCustomProperties = new HashMap<>(16);

    public CardEntry(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    /**
     * Sets properties of the card at row; a later call for the same field replaces its entry.
     */
    public void setCustomProperties(String entryKey, int row, Map<String, Object> customProperties) {
        rowCustomProperties.computeIfAbsent(row, r -> new HashMap<>(8)).putAll(customProperties);
    }

    /**
     * @return the custom properties set on the card at row, empty when none were set
     */
    public Map<String, Object> getCustomProperties(int row) {
        return rowCustomProperties.getOrDefault(row, Collections.emptyMap());
    }
}
