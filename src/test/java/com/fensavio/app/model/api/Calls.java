package com.fensavio.app.model.api;

import com.fensavio.app.testing.AppRule;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls a service makes on its callback interface, in order. */
final class Calls {

    private final List<String> names = new CopyOnWriteArrayList<>();
    private final List<Object[]> args = new CopyOnWriteArrayList<>();
    private int seen;

    /** A callback of the given interface that records every call made on it. */
    <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            args.add(a == null ? new Object[0] : a);
            names.add(method.getName());
            return null;
        }));
    }

    /** Runs the main looper until the next call arrives and returns its name. */
    String next(AppRule app) {
        int index = seen;
        app.waitUntil(() -> names.size() > index);
        seen++;
        return names.get(index);
    }

    /** An argument of the call last returned by next. */
    @SuppressWarnings("unchecked")
    <T> T arg(int i) {
        return (T) args.get(seen - 1)[i];
    }

    /** All calls so far, e.g. to check that nothing else arrived. */
    List<String> all() {
        return names;
    }
}
