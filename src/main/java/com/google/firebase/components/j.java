package com.google.firebase.components;

final class j implements c {
    private final Object a_3;

    public static c a(Object t) {
        return new j(t);
    }

    private j(Object t) {
        this.a_3 = t;
    }

    @Override
    public final Object a(b ignored) {
        // Hands the held object to a.access$000; the argument is ignored.
        return a.access$000(this.a_3);
    }
}
