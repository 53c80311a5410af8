// Stand-in (stubs/) for Architectury's Event: listeners of one functional interface, called through invoker().
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

    void unregister(T listener);
}
