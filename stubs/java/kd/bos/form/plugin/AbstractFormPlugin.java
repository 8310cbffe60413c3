/*
 * Stands in for the platform's base of form plug-ins. The host sets the plug-in's view; the keys
 * of the controls whose clicks the plug-in listens to are kept.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;

    private final List<String> clickListenerKeys = new ArrayList<>(4);

    public IFormView getView() {
        return view;
    }

    /**
     * Called by the host when it opens the form.
     */
    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListeners(String... keys) {
        clickListenerKeys.addAll(Arrays.asList(keys));
    }

    public List<String> getClickListenerKeys() {
        return clickListenerKeys;
    }
}
