/*
 * Stands in for the platform's helper that builds show parameters for standard forms.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * Builds the parameter of a bill's list, opened as a lookup on the platform's list form.
     */
    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(true);
        return parameter;
    }
}
