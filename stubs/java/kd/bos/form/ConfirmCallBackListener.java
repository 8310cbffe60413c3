/*
 * Stands in for the platform's confirm callback: the plug-in told, under a callback id, how the
 * user answered a confirm dialog. The stand-in shows no dialog, so it keeps neither.
 */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
    }
}
