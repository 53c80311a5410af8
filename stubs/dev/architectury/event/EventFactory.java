// Stand-in (stubs/) for Architectury's EventFactory: an invoker that calls each listener in turn and,
// for EventResult listeners, stops at the first one that interrupts.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(T... typeGetter) {
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        List<T> listeners = new ArrayList<>();
        T invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(listeners, args);
            // Architectury's createLoop calls every listener and returns null; only
            // createEventResult stops at an interrupting EventResult.
            Object result = method.getReturnType() == EventResult.class ? EventResult.pass() : null;
            for (T listener : new ArrayList<>(listeners)) {
                Object out = call(method, listener, args);
                if (out instanceof EventResult r && r.interruptsFurtherEvaluation()) return r;
                if (method.getReturnType() != EventResult.class) result = out;
            }
            return result;
        });
        return new Event<>() {
            @Override public T invoker() { return invoker; }
            @Override public void register(T listener) { listeners.add(listener); }
            @Override public void unregister(T listener) { listeners.remove(listener); }
        };
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
