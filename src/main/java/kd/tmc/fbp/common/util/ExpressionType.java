/*
 * The kinds of expression the condition form edits; only the condition kind is used.
 */
package kd.tmc.fbp.common.util;

public enum ExpressionType {
    Condition
}
