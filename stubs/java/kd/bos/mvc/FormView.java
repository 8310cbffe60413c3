/*
 * Stands in for the platform host's own form view. It holds the form's show parameter and its
 * controls by key, and keeps what it is asked to show (confirm dialogs, forms, error notices) so
 * that a caller can read it back.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    /** A confirm dialog the view was asked to show. */
    public record Confirm(String title, String message, ConfirmCallBackListener listener) {
    }

    private final FormShowParameter formShowParameter;

    private final Map<String, Control> controls = new HashMap<>(16);

    private final List<Confirm> confirms = new ArrayList<>(2);

    private final List<FormShowParameter> shownForms = new ArrayList<>(2);

    private final List<String> errorNotifications = new ArrayList<>(2);

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /**
     * Puts a control on the form under its key.
     */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    public void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener callBackListener) {
        confirms.add(new Confirm(title, msg, callBackListener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T)controls.get(key);
    }

    /**
     * The stand-in draws nothing, so there is nothing to refresh.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String msg) {
        errorNotifications.add(msg);
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    /**
     * @return the custom properties set on row of the card entry control entryKey
     */
    public Map<String, Object> getCustomProperties(String entryKey, int row) {
        return ((CardEntry)controls.get(entryKey)).getCustomProperties(row);
    }
}
