/*
 * Stands in for the platform's string utilities, which extend commons-lang3's.
 */
package kd.bos.dataentity.utils;

@SuppressWarnings("deprecation")
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
