// Stand-in for the host (stubs/): a short console that does NeoForge's and the dedicated server's part.
// It loads ManasCore, Tensura and this mod as NeoForge would, starts a stand-in server, joins a player and
// runs typed lines as that player's client would send them. It prints what the player would see.
package console;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.client.TensuraListScreen;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.network.HubNetwork;
import com.mojang.authlib.GameProfile;
import dev.architectury.networking.NetworkManager;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.command.edit.ability.AbilityGrantCommand;
import io.github.manasmods.tensura.menu.SkillCreationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.Existence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Console {
    private static boolean loaded;
    private static Console last;
    public final MinecraftServer server;
    public ServerPlayer player;
    private final List<String> out = new ArrayList<>();
    private AbstractContainerMenu shownMenu;
    private final Map<UUID, Boolean> guiFree = new HashMap<>();
    private final Map<ServerPlayer, Integer> shownPayloads = new HashMap<>();
    private static final List<String> QTE_KEYS = List.of("UP", "DOWN", "LEFT", "RIGHT");

    private Console(MinecraftServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run");
        int op = 4;
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--op")) op = Integer.parseInt(args[i + 1]);
        Console console = start(dir, op);
        System.out.print(console.drain());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        for (String line; (line = in.readLine()) != null; System.out.print("> ")) {
            if (line.trim().equals("quit")) break;
            System.out.print(console.run(line));
        }
        console.stop();
    }

    /** Loads the mods once per JVM as NeoForge does, then starts a new server and joins "Player" with the op level. */
    public static Console start(Path gameDir, int opLevel) {
        if (!loaded) {
            loaded = true;
            FMLPaths.gameDir = gameDir;
            new ManasCore();
            new Tensura();
            IEventBus modBus = new EventBus();
            new JeremisTensura(modBus);
            registerSubscribers();
            // One RegisterEvent is posted here, where NeoForge posts one for each registry.
            modBus.post(new RegisterEvent());
            modBus.post(new EntityAttributeCreationEvent());
            modBus.post(new FMLCommonSetupEvent());
        }
        if (last != null) last.stop();
        MinecraftServer server = new MinecraftServer(gameDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        Console console = new Console(server);
        console.player = console.join("Player", opLevel);
        console.shownMenu = console.player.containerMenu;
        NetworkManager.clientPlayer = console.player;
        console.reportGuiState();
        last = console;
        return console;
    }

    /** Registers the mod's @EventBusSubscriber classes on the game bus, found as NeoForge finds them. */
    private static void registerSubscribers() {
        try {
            Path root = Path.of(JeremisTensura.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/jz/jeremistensura"))) {
                // Nested classes are skipped here, though NeoForge also registers annotated nested
                // classes, such as a static inner subscriber class inside the mod's main class.
                for (Path file : files.filter(f -> f.toString().endsWith(".class") && !f.getFileName().toString().contains("$")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, Console.class.getClassLoader());
                    // Every annotated class goes on the game bus, whatever its annotation names;
                    // NeoForge puts mod-bus subscribers on the mod's own bus and skips classes
                    // whose annotation leaves out the running dist.
                    if (type.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(type);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
    }

    public ServerPlayer join(String name, int opLevel) {
        // The name is hashed without the "OfflinePlayer:" prefix that a real offline-mode server
        // adds, so the UUID differs from that server's UUID for the same name.
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        joined.setPermissionLevel(opLevel);
        joined.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    /** Players leave, then the server stops. */
    public void stop() {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        // Only ServerStoppingEvent is posted; NeoForge follows it with ServerStoppedEvent, which
        // never fires here, and the world is not saved.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Runs one typed line and returns what the players were shown. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "say" -> say(line.trim().substring(3).trim());
                case "tab" -> out.add("[tab] " + String.join(", ", server.getCommands().getDispatcher().getCompletionSuggestions(line.substring(line.indexOf("tab") + 3).replaceFirst("^\\s*/?", ""),
                        new CommandSourceStack(server, player, player.getPermissionLevel())).join().getList()));
                case "click", "rclick" -> click(Integer.parseInt(w[1]), w[0].equals("rclick"));
                case "type" -> type(line.trim().substring(4).trim());
                case "interact" -> interact(entity(w[1]));
                case "key" -> key(w[1]);
                case "qte" -> qte(QTE_KEYS.indexOf(w[1].toUpperCase(Locale.ROOT)));
                case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
                case "skill" -> skill(w);
                case "learn" -> learn(w[1]);
                case "ep" -> setEp(Double.parseDouble(w[1]));
                case "spawn" -> spawn(w[1], w.length > 2 && w[2].equals("spawner") ? MobSpawnType.SPAWNER : MobSpawnType.COMMAND);
                case "look" -> player.lookAt(entity(w[1]).getEyePosition());
                case "hit" -> player.attack(entity(w[1]));
                case "struck" -> struck((Mob) entity(w[1]), w.length > 2 ? Float.parseFloat(w[2]) : -1);
                case "use" -> use();
                case "close" -> player.closeContainer();
                case "place" -> place(w[1], new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "join" -> join(w[1], player.getPermissionLevel());
                case "as" -> as(w[1]);
                case "status" -> status(w.length > 1 ? (LivingEntity) entity(w[1]) : player);
                default -> {
                    if (!w[0].startsWith("/")) throw new IllegalArgumentException("Unknown line. Try /<command>, tab, say, click, rclick, type, key, qte, sneak, skill, learn, ep, spawn, look, hit, struck, interact, use, close, place, tick, join, as, status, quit.");
                    CommandSourceStack source = new CommandSourceStack(server, player, player.getPermissionLevel());
                    server.getCommands().performPrefixedCommand(source, line.trim());
                }
            }
        } catch (RuntimeException e) {
            out.add("[console] " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        respawnDead();
        reportGuiState();
        return drain();
    }

    /** Each player's client tells the server whether it has a screen open, as it does when screens open and close. */
    private void reportGuiState() {
        ServerPlayer self = player;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean free = p.containerMenu == p.inventoryMenu;
            if (Boolean.valueOf(free).equals(guiFree.put(p.getUUID(), free))) continue;
            NetworkManager.clientPlayer = p;
            HubNetwork.sendClientGuiState(free);
        }
        NetworkManager.clientPlayer = self;
    }

    private void say(String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        // The line goes out as a system message with a hand-built "<name> " prefix, where the game
        // broadcasts player chat as a chat message with its chat type.
        if (!event.isCanceled()) server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.getGameProfile().getName() + "> ").append(event.getMessage()), false);
    }

    private void click(int n, boolean reverse) {
        AbstractContainerMenu menu = player.containerMenu;
        int size = menu instanceof TensuraListMenu list ? list.entries().size() : menu instanceof SkillCreationMenu c ? c.choices().size() : 0;
        if (!menu.clickMenuButton(player, reverse ? n + size : n)) out.add("[console] nothing happened");
    }

    /** The list screen's text box: exact numbers in the scenario editor, a Nebula's fields on its founding page, otherwise the typed argument. */
    private void type(String text) {
        if (player.containerMenu instanceof TensuraListMenu menu && menu.context().startsWith("scenario_editor|")) {
            String[] n = text.split("\\s+");
            if (n.length < 5) throw new IllegalArgumentException("type <amount> <seconds> <reward> <penalty> <lives>");
            HubNetwork.setScenarioNumbers(UUID.fromString(menu.context().split("\\|")[1]), Double.parseDouble(n[0]), Long.parseLong(n[1]),
                    Double.parseDouble(n[2]), Double.parseDouble(n[3]), Integer.parseInt(n[4]));
        } else if (player.containerMenu instanceof TensuraListMenu menu && menu.context().equals("nebula_found")) {
            String[] f = text.split(";", -1);
            if (!TensuraListScreen.nebulaFieldsFit(f)) throw new IllegalArgumentException("type <name>;<tag>;<description>;<emblem>;<primary>;<secondary>;<mode>;<alignment>;<dimension> (red text, nothing sent)");
            HubNetwork.createNebula(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
        } else {
            HubNetwork.submitCommandArgument(text);
        }
    }

    private void interact(Entity target) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled()) return;
        // Only mobs get interact here; the game's Player.interactOn also calls interact on other
        // entities and then tries the held item on the target.
        if (target instanceof Mob mob) mob.interact(player, InteractionHand.MAIN_HAND);
    }

    private void key(String which) {
        switch (which) {
            case "hub" -> HubNetwork.requestPlayerHub();
            case "admin" -> HubNetwork.requestAdminHub();
            case "nebula" -> HubNetwork.requestNebulaHub();
            default -> throw new IllegalArgumentException("key hub|admin|nebula");
        }
    }

    /** A QTE key pressed: the client answers the last Judgement QTE it was shown. */
    private void qte(int key) {
        if (key < 0) throw new IllegalArgumentException("qte up|down|left|right");
        HubNetwork.JudgementQteStart qte = player.payloads.stream().filter(HubNetwork.JudgementQteStart.class::isInstance)
                .map(HubNetwork.JudgementQteStart.class::cast).reduce((a, b) -> b).orElseThrow(() -> new IllegalArgumentException("No Judgement QTE was shown"));
        HubNetwork.answerJudgementQte(qte.serial(), key);
    }

    private void skill(String[] w) {
        ResourceLocation id = ResourceLocation.parse(w[1]);
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        ManasSkillInstance instance = storage.getSkill(id).orElseThrow(() -> new IllegalArgumentException("You have not learned " + id));
        int mode = w.length > 3 ? Integer.parseInt(w[3]) : 0;
        switch (w[2]) {
            case "press" -> {
                if (!storage.startHoldSkill(instance, 0, mode)) out.add("[console] the skill did not activate");
                storage.handleSkillRelease(instance, 0, mode, false);
            }
            case "hold" -> {
                if (!storage.startHoldSkill(instance, 0, mode)) out.add("[console] the skill did not activate");
                tick(w.length > 4 ? Integer.parseInt(w[4]) : 20);
            }
            case "release" -> storage.handleSkillRelease(instance, 0, mode, false);
            case "toggle" -> { if (!storage.toggleSkill(instance)) out.add("[console] the skill was not toggled"); }
            default -> throw new IllegalArgumentException("skill <id> press|hold|release|toggle <mode> [ticks]");
        }
    }

    private void learn(String skillId) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skillId));
        if (skill == null) throw new IllegalArgumentException("No skill " + skillId);
        out.add(AbilityGrantCommand.grant(player, skill) ? "[console] learned " + skillId : "[console] could not learn " + skillId);
    }

    private void setEp(double ep) {
        EnergyHelper.setBaseMaxEP(player, ep);
        Existence existence = TensuraStorages.getExistenceFrom(player);
        existence.magicule = existence.maxMagicule;
        existence.aura = existence.maxAura;
        existence.ep = ep;
    }

    private void spawn(String typeId, MobSpawnType how) {
        var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        Entity entity = type == null ? null : type.create(player.level());
        if (entity == null) throw new IllegalArgumentException("No entity " + typeId);
        entity.setPos(player.position().add(player.getLookAngle().multiply(3, 0, 3)).add(0, 0, 3));
        if (entity instanceof Mob mob && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, how)).isCanceled()) return;
        if (player.level().addFreshEntity(entity)) out.add("[console] spawned " + entity.getName().getString() + " #" + entity.getId());
    }

    private Entity entity(String id) {
        String number = id.replace("#", "");
        Entity entity = player.level().getEntity(Integer.parseInt(number));
        if (entity == null) throw new IllegalArgumentException("No entity #" + number);
        return entity;
    }

    private void struck(Mob mob, float damage) {
        if (damage < 0) mob.doHurtTarget(player); else player.hurt(player.damageSources().mobAttack(mob), damage);
    }

    private void use() {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        ItemStack stack = player.getMainHandItem();
        // The stack that use returns is not put back in the hand, and item cooldowns are not
        // checked, though the server's game mode does both.
        if (!event.isCanceled() && !stack.isEmpty()) stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /** The player places a block, as a client's use of a block item does. */
    private void place(String blockId, BlockPos pos) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null) throw new IllegalArgumentException("No block " + blockId);
        BlockState before = player.level().getBlockState(pos);
        player.level().setBlockAndUpdate(pos, block.defaultBlockState());
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player, player.level(), pos, block.defaultBlockState())).isCanceled()) {
            player.level().setBlockAndUpdate(pos, before);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            respawnDead();
            reportGuiState();
        }
    }

    private void as(String name) {
        ServerPlayer other = server.getPlayerList().getPlayerByName(name);
        if (other == null) throw new IllegalArgumentException("No player " + name);
        player = other;
        shownMenu = other.inventoryMenu;
        NetworkManager.clientPlayer = other;
    }

    private void status(LivingEntity entity) {
        Existence e = TensuraStorages.getExistenceFrom(entity);
        out.add(String.format(Locale.ROOT, "[status] %s #%d health %.1f/%.1f, EP %.1f (max %.1f), magicule %.1f/%.1f, aura %.1f/%.1f, at %.1f %.1f %.1f",
                entity.getName().getString(), entity.getId(), entity.getHealth(), entity.getMaxHealth(), e.ep, EnergyHelper.getMaxEP(entity),
                e.magicule, e.maxMagicule, e.aura, e.maxAura, entity.getX(), entity.getY(), entity.getZ()));
        entity.getActiveEffects().forEach(effect -> out.add("[status]   effect " + BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())
                + " " + (effect.getAmplifier() + 1) + " for " + effect.getDuration() + " ticks"));
        SkillAPI.getSkillsFrom(entity).getLearnedSkills().forEach(s -> out.add("[status]   skill " + s.getSkillId() + " mastery " + s.getMastery()
                + (s.onCoolDown(0) ? " cooling down " + s.getCoolDown(0) + "s" : "")));
    }

    /** A dead player's client clicks Respawn. */
    private void respawnDead() {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            if (p.isAlive()) continue;
            collect(p);
            ServerPlayer fresh = server.getPlayerList().respawn(p, false);
            out.add("[console] " + fresh.getGameProfile().getName() + " respawned");
            if (player == p) as(fresh.getGameProfile().getName());
        }
    }

    private void collect(ServerPlayer p) {
        String prefix = server.getPlayerList().getPlayerCount() > 1 ? "(" + p.getGameProfile().getName() + ") " : "";
        p.seen.forEach(s -> out.add(prefix + s));
        p.seen.clear();
        for (Object payload : p.payloads.subList(shownPayloads.getOrDefault(p, 0), p.payloads.size())) {
            if (payload instanceof HubNetwork.JudgementQteStart qte) out.add(prefix + "[action bar] Judgement! Press " + QTE_KEYS.get(qte.expectedKey()));
        }
        shownPayloads.put(p, p.payloads.size());
    }

    /** What the players were shown since the last call: messages, then the open menu if it changed. */
    public String drain() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) collect(p);
        if (player.containerMenu != shownMenu) {
            shownMenu = player.containerMenu;
            if (shownMenu instanceof TensuraListMenu menu) {
                out.add("== " + menu.titleText() + " ==" + (menu.subtitleText().isEmpty() ? "" : "\n   " + menu.subtitleText()));
                for (int i = 0; i < menu.entries().size(); i++) {
                    TensuraListMenu.Entry e = menu.entries().get(i);
                    out.add(String.format(Locale.ROOT, "  [%d] %s%s", i, e.label(), e.detail().isEmpty() ? "" : " - " + e.detail()));
                }
            } else if (shownMenu instanceof SkillCreationMenu menu) {
                out.add("== Skill Creation ==");
                for (int i = 0; i < menu.choices().size(); i++) out.add("  [" + i + "] " + menu.choices().get(i));
            } else if (shownMenu == player.inventoryMenu) {
                out.add("(menu closed)");
            }
        }
        String text = out.isEmpty() ? "" : String.join("\n", out) + "\n";
        out.clear();
        return text;
    }
}
