/*
 * An immutable pair of two nullable values with value-based equality, created only through the of
 * factory.
 */
package com.belmeno.mgpa.gradish;

/**
 * Standalone version of {@link android.util.Pair}
 */
public final class Pair2<A, B> {

    private final A first;
    private final B second;

    private Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * 根据传入的 first、second 参数创建一个 {@code Pair2<A, B>} 对象
     *
     * @param first  第一个对象，允许为 null
     * @param second 第二个对象，允许为 null
     * @return {@code Pair2<A, B>}
     */
    public static <A, B> Pair2<A, B> of(A first, B second) {
        return new Pair2<>(first, second);
    }

    /**
     * 获取第一个对象，可能为 null
     *
     * @return 第一个对象
     */
    public A getFirst() {
        return first;
    }

    /**
     * 获取第二个对象，可能为 null
     *
     * @return 第二个对象
     */
    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // An exact class match is required, but generic type arguments are erased, so pairs with
        // equal elements are equal whatever their declared types.
        if (Pair2.class != o.getClass())
            return false;
        @SuppressWarnings("unchecked")
        Pair2<A, B> pair = (Pair2<A, B>) o;
        if (first == null) {
            if (pair.first != null) return false;
        } else if (!first.equals(pair.first))
            return false;
        if (second == null) {
            if (pair.second != null) return false;
        } else if (!second.equals(pair.second))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash is (h1 + 31) * 31 + h2, with null counting as 0; for example, two null elements
        // give 31 * 31 = 961. Equal pairs hash alike because both methods use the element
        // equality.
        int result = (first == null ? 0 : first.hashCode()) + prime;
        result = prime * result + (second == null ? 0 : second.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null element prints as null.
        return "first = " + first + " , second = " + second;
    }
}
