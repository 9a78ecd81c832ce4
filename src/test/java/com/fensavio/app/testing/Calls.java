package com.fensavio.app.testing;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls made on a callback or listener interface, in order, whatever thread they come from. */
public final class Calls {

    /** Each call as {name, arguments}. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private int seen;

    /** A callback of the given interface that records every call made on it. */
    public <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            calls.add(new Object[]{method.getName(), a == null ? new Object[0] : a});
            return null;
        }));
    }

    /** Runs the main looper until the next call arrives and returns its name. */
    public String next(AppRule app) {
        int index = seen;
        app.waitUntil(() -> calls.size() > index);
        seen++;
        return (String) calls.get(index)[0];
    }

    /** An argument of the call last returned by next. */
    @SuppressWarnings("unchecked")
    public <T> T arg(int i) {
        return (T) ((Object[]) calls.get(seen - 1)[1])[i];
    }

    /** Runs the main looper until the named call has arrived (count times in all), and returns its last arguments. */
    public Object[] await(AppRule app, String name, int count) {
        app.waitUntil(() -> named(name).size() >= count);
        List<Object[]> found = named(name);
        return found.get(found.size() - 1);
    }

    public Object[] await(AppRule app, String name) {
        return await(app, name, 1);
    }

    /** The arguments of every call of that name so far. */
    public List<Object[]> named(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add((Object[]) call[1]);
            }
        }
        return found;
    }

    /** The names of all calls so far. */
    public List<String> all() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }
}
