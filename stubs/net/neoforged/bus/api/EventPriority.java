// Stand-in (stubs/) for NeoForge's EventPriority, highest first.
package net.neoforged.bus.api;

public enum EventPriority { HIGHEST, NORMAL, LOWEST }
