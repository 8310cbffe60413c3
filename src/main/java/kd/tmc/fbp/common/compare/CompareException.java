/*
 * The unchecked exception a comparison throws when a record's value cannot be compared, such as a
 * date that does not parse.
 */
package kd.tmc.fbp.common.compare;

/**
 * description: 比较异常
 */
public class CompareException extends RuntimeException {

    public CompareException(String message) {
        super(message);
    }
}
