/*
 * Stands in for the platform SDK's mark of a deprecated API.
 */
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
