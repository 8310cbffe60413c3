/*
 * Stands in for the platform's transactions over the in-memory store: a handle keeps the store as
 * it was when opened, and closing a handle marked for rollback puts that back.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
