/*
 * Stands in for the platform's languages; the stand-in runs in Simplified Chinese.
 */
package kd.bos.lang;

public enum Lang {

    zh_CN;

    /**
     * @return the language of the current request
     */
    public static Lang get() {
        return zh_CN;
    }
}
