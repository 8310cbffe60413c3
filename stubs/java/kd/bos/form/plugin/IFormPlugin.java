/*
 * Stands in for the platform's form plug-in: the code the host runs for a form.
 */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
