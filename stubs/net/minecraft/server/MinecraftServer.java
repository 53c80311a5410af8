// Stand-in (stubs/) for Minecraft's server: three levels, a player list, game rules, commands and ticking.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Path serverDirectory;
    private Commands commands;
    private int tickCount;
    /** Lines the server console printed. */
    public final List<String> consoleLog = new ArrayList<>();

    public MinecraftServer(Path serverDirectory) {
        BuiltInRegistries.bootStrap();
        this.serverDirectory = serverDirectory;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public int getTickCount() { return tickCount; }
    /**
     * Runs the task at once on any thread, while Minecraft queues calls made off the server
     * thread.
     */
    public void execute(Runnable task) { task.run(); }
    public void log(String line) { consoleLog.add(line); }

    public Commands getCommands() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.BUILTIN; }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Only levels tick here; Minecraft also ticks connections and the player list, and
        // autosaves.
        for (ServerLevel level : levels.values()) level.tick();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
