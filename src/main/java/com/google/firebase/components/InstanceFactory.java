/*
 * Wraps one fixed object as a component factory, so each create call returns that same object
 * whatever container is passed.
 */
package com.google.firebase.components;

final class InstanceFactory implements ComponentFactory {
    private final Object instance;

    public static ComponentFactory of(Object t) {
        return new InstanceFactory(t);
    }

    private InstanceFactory(Object t) {
        this.instance = t;
    }

    @Override
    public final Object create(ComponentContainer ignored) {
        // a.access$000 returns its argument unchanged, so this yields the stored instance itself.
        return a.access$000(this.instance);
    }
}
