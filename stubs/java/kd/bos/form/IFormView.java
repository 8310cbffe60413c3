/*
 * Stands in for the platform's form view: the face of an open form that plug-ins and helpers ask
 * to show dialogs and forms, to refresh controls and to hand out its controls.
 */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener callBackListener);

    /**
     * @return the control under key, or null when the form has none
     */
    <T extends Control> T getControl(String key);

    void updateView(String key);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String msg);
}
