/*
 * Stands in for the platform's open style of a form: how it is shown and its inline style.
 */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /**
     * The stand-in draws nothing, so the style is not kept.
     */
    public void setInlineStyleCss(String inlineStyleCss) {
    }
}
