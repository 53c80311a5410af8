// Stand-in (stubs/) for NeoForge's ClientChatEvent: posted before the client sends a chat line; cancelling
// keeps it from being sent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatEvent extends Event implements ICancellableEvent {
    /**
     * Unreadable here; NeoForge's event has getMessage and setMessage.
     */
    private final String message;

    public ClientChatEvent(String message) { this.message = message; }
}
