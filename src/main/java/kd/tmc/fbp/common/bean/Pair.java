/*
 * An immutable pair of two values. getLeft is generic in its result, so a Pair<Object, String>
 * can hand its left value to a variable of the type the caller knows it holds.
 */
package kd.tmc.fbp.common.bean;

public class Pair<L, R> {

    private final L left;

    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    /**
     * Unchecked: the left value is cast to the type the caller asks for, so a wrong type fails
     * with ClassCastException where it is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T getLeft() {
        return (T) left;
    }

    public R getRight() {
        return right;
    }
}
