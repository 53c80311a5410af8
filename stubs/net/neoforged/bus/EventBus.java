// Stand-in (stubs/) for NeoForge's event bus: listeners by event type, priority order, cancellation honoured.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> consumer, Set<Class<?>> rejected) {
        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> consumer) {
            this(type, priority, receiveCanceled, consumer, new HashSet<>());
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, listener); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // No event type is kept here, so post tries this listener on each event and skips types
        // whose cast fails; NeoForge works out the type when the listener is added.
        listeners.add(new Listener(null, priority, false, (Consumer<Event>) listener));
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { addListener(EventPriority.NORMAL, type, listener); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, priority, false, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        // Only a class holding static listener methods is accepted; NeoForge also registers the
        // instance methods of an object.
        if (!(target instanceof Class<?> type)) throw new IllegalArgumentException("Only classes with static listeners are supported here");
        int found = 0;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException(type.getName() + "." + method.getName() + " is not a static listener of one event");
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), event -> invoke(method, event)));
            found++;
        }
        if (found == 0) throw new IllegalArgumentException(type.getName() + " has no @SubscribeEvent methods");
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : ordered) {
            if (listener.type() != null && !listener.type().isInstance(event)) continue;
            if (event instanceof ICancellableEvent c && c.isCanceled() && !listener.receiveCanceled()) continue;
            if (listener.type() != null) {
                listener.consumer().accept(event);
                continue;
            }
            if (listener.rejected().contains(event.getClass())) continue;
            try {
                listener.consumer().accept(event);
            } catch (ClassCastException e) {
                // An untyped listener (a method reference) for another event type fails its cast in its own (hidden)
                // lambda frame, so the cast shows at this frame; that event type is then skipped for it.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) throw e;
                listener.rejected().add(event.getClass());
            }
        }
        return event;
    }
}
