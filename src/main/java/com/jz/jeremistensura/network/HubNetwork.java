/*
 * Defines the mod's custom network payloads and connects them to Architectury's NetworkManager.
 * init registers three server-to-client payload types, but only when not on the physical client.
 * It also registers a receiver for each client-to-server payload; each receiver queues its work,
 * checks that the sender is a ServerPlayer, and hands the data to a menu or manager class. The
 * static helpers build payloads: most send to the server from the client, while three send from
 * the server to one player. Each record pairs a namespaced Type with a StreamCodec whose write and
 * read steps must stay in the same order.
 */
package com.jz.jeremistensura.network;

import com.jz.jeremistensura.command.RegressorCommand;
import com.jz.jeremistensura.gui.CosmicAwakeningMenus;
import com.jz.jeremistensura.gui.HubMenus;
import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.StarStreamMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import com.jz.jeremistensura.nebula.NebulaManager;
import com.jz.jeremistensura.nebula.NebulaMenus;
import com.jz.jeremistensura.scenario.ScenarioDrafts;
import com.jz.jeremistensura.scenario.ScenarioShop;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.JudgementManager;
import com.jz.jeremistensura.starstream.StarStreamManager;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class HubNetwork {
    /**
     * Guards init so that payload types and receivers are registered at most once. A later call
     * returns before touching NetworkManager.
     */
    private static boolean initialized;

    private HubNetwork() {
    }

    public static void init() {
        // A repeat call returns here, so a second caller never registers the same receiver twice.
        if (initialized) {
            return;
        }
        initialized = true;

        // Server-to-client payload types are only registered here when not running on the physical client
        if (FMLEnvironment.dist != Dist.CLIENT) {
            NetworkManager.registerS2CPayloadType(JudgementQteStart.TYPE, JudgementQteStart.CODEC);
            NetworkManager.registerS2CPayloadType(JudgementCutsceneVisual.TYPE, JudgementCutsceneVisual.CODEC);
            NetworkManager.registerS2CPayloadType(MarianaChatState.TYPE, MarianaChatState.CODEC);
        }

        // The client reports a single flag; it is stored for the sending player through
        // UnannouncedGuiGate.setClientGuiFree, which is then consulted elsewhere.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ClientGuiState.TYPE, ClientGuiState.CODEC, (payload, context) -> {
            // Every receiver below defers its body through context.queue, which runs it on the
            // game's main thread, where player and menu state can be changed.
            context.queue(() -> {
                // The pattern match doubles as a guard: if the context has no server-side player,
                // the handler does nothing.
                if (context.getPlayer() instanceof ServerPlayer player) {
                    UnannouncedGuiGate.setClientGuiFree(player, payload.guiFree());
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, OpenPlayerHub.TYPE, OpenPlayerHub.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    // A non-null watched owner sends the player to the star-stream watching menu
                    // instead of their own hub, so one request can open either screen.
                    if (StarStreamManager.watchingOwner(player) != null) {
                        StarStreamMenus.openWatching(player);
                    } else {
                        HubMenus.openPlayer(player);
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, OpenAdminHub.TYPE, OpenAdminHub.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    HubMenus.openAdmin(player);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, OpenNebulaHub.TYPE, OpenNebulaHub.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    NebulaMenus.open(player);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CreateNebula.TYPE, CreateNebula.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    // The nine strings arrive already cut to the codec limits (for example at most
                    // 64 characters for the name) but are otherwise unchecked here.
                    int result = NebulaManager.create(player,
                            payload.name(),
                            payload.shortTag(),
                            payload.description(),
                            payload.emblem(),
                            payload.primary(),
                            payload.secondary(),
                            payload.mode(),
                            payload.alignment(),
                            payload.dimension());
                    // Only a positive result reopens the nebula menu. Zero or a negative value
                    // leaves whatever screen the player has open.
                    if (result > 0) {
                        NebulaMenus.open(player);
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SetScenarioNumbers.TYPE, SetScenarioNumbers.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer sponsor) {
                    // Without a server the player list cannot be reached, so the request is
                    // dropped.
                    if (sponsor.getServer() == null) {
                        return;
                    }
                    // The target is looked up by UUID among online players only; an offline or
                    // unknown UUID gives null and ends the handler.
                    ServerPlayer target = sponsor.getServer().getPlayerList().getPlayer(payload.target());
                    if (target == null) {
                        return;
                    }
                    // The sender must be the target's sponsor according to RegressorCommand;
                    // otherwise nothing is changed and no menu opens.
                    if (!RegressorCommand.isSponsorOf(sponsor, target)) {
                        return;
                    }

                    // The five numbers are passed through exactly as received, with no range check
                    // in this handler.
                    ScenarioDrafts.setExactNumbers(sponsor, target,
                            payload.amount(),
                            payload.seconds(),
                            payload.reward(),
                            payload.penalty(),
                            payload.lives());
                    // Reopening the scenario menu after the write shows the sponsor the draft with
                    // the new values.
                    ScenarioTensuraMenus.open(sponsor, target);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitCommandArgument.TYPE, SubmitCommandArgument.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    // One text payload serves several prompts; the target is chosen from the
                    // player's open TensuraListMenu, tested in this order, so the first match
                    // wins. For example, a HUB menu with context "awakening_color" goes to
                    // AwakeningManager, and a menu with context "star_donation|x" goes to
                    // StarStreamMenus.
                    if (player.containerMenu instanceof TensuraListMenu menu
                            && menu.kind() == TensuraListMenu.Kind.SHOP
                            && menu.context().equals("mp")) {
                        ScenarioShop.searchItems(player, payload.value());
                    } else if (player.containerMenu instanceof TensuraListMenu menu
                            && menu.kind() == TensuraListMenu.Kind.HUB
                            && (menu.context().equals("awakening_color")
                            || menu.context().equals("awakening_phrase"))) {
                        AwakeningManager.submitDesignValue(player, payload.value());
                    } else if (player.containerMenu instanceof TensuraListMenu menu
                            && menu.context().equals("cosmic_modifier")) {
                        CosmicAwakeningMenus.submitModifier(player, payload.value());
                    } else if (player.containerMenu instanceof TensuraListMenu menu
                            && (menu.context().startsWith("star_text|")
                            || menu.context().startsWith("star_donation|"))) {
                        StarStreamMenus.submitText(player, payload.value());
                    } else {
                        HubMenus.submitCommandArgument(player, payload.value());
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, JudgementQteAnswer.TYPE, JudgementQteAnswer.CODEC, (payload, context) -> {
            context.queue(() -> {
                if (context.getPlayer() instanceof ServerPlayer player) {
                    // The serial is the one the client received in JudgementQteStart, so the
                    // answer can be tied to that prompt; the key code is forwarded as pressed.
                    JudgementManager.handleQteAnswer(player, payload.serial(), payload.pressedKey());
                }
            });
        });
    }

    /**
     * Client side: the payload is empty, so the server alone decides between the hub and the
     * watching menu.
     */
    public static void requestPlayerHub() {
        NetworkManager.sendToServer(new OpenPlayerHub());
    }

    public static void requestAdminHub() {
        NetworkManager.sendToServer(new OpenAdminHub());
    }

    public static void requestNebulaHub() {
        NetworkManager.sendToServer(new OpenNebulaHub());
    }

    /**
     * Each string must fit its codec limit, for example 8 characters for shortTag and 7 for
     * primary. writeUtf rejects a longer string, so encoding fails instead of cutting the text.
     */
    public static void createNebula(String name, String shortTag, String description, String emblem, String primary, String secondary, String mode, String alignment, String dimension) {
        NetworkManager.sendToServer(new CreateNebula(name, shortTag, description, emblem, primary, secondary, mode, alignment, dimension));
    }

    /**
     * The target is sent as a UUID and resolved on the server, which also checks the sponsor link
     * before using the numbers.
     */
    public static void setScenarioNumbers(UUID target, double amount, long seconds, double reward, double penalty, int lives) {
        NetworkManager.sendToServer(new SetScenarioNumbers(target, amount, seconds, reward, penalty, lives));
    }

    public static void submitCommandArgument(String value) {
        // A null argument is sent as an empty string, so the codec always has a string to write.
        NetworkManager.sendToServer(new SubmitCommandArgument(value == null ? "" : value));
    }

    public static void sendClientGuiState(boolean guiFree) {
        NetworkManager.sendToServer(new ClientGuiState(guiFree));
    }

    /**
     * Server side: the JudgementQteStart type is registered in init only off the physical client,
     * and this helper sends it to just the given player.
     */
    public static void sendJudgementQte(ServerPlayer player, int serial, int expectedKey, int durationTicks) {
        NetworkManager.sendToPlayer(player, new JudgementQteStart(serial, expectedKey, durationTicks));
    }

    public static void answerJudgementQte(int serial, int pressedKey) {
        NetworkManager.sendToServer(new JudgementQteAnswer(serial, pressedKey));
    }

    public static void sendJudgementCutscene(ServerPlayer player, int scene, int durationTicks, String text) {
        // Null text becomes an empty string; text longer than 256 characters cannot be encoded by
        // the codec.
        NetworkManager.sendToPlayer(player, new JudgementCutsceneVisual(scene, durationTicks, text == null ? "" : text));
    }

    public static void sendMarianaChatState(ServerPlayer player, boolean muted) {
        // Unlike the other senders, a null player is ignored here instead of being passed on.
        if (player == null) {
            return;
        }
        NetworkManager.sendToPlayer(player, new MarianaChatState(muted));
    }

    /**
     * Carries no data, so StreamCodec.unit writes no bytes and decodes every packet to the same
     * shared instance. The other two empty request records below work the same way.
     */
    public record OpenPlayerHub() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenPlayerHub> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "open_player_hub")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenPlayerHub> CODEC = StreamCodec.unit(new OpenPlayerHub());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record OpenAdminHub() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenAdminHub> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "open_admin_hub")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminHub> CODEC = StreamCodec.unit(new OpenAdminHub());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record OpenNebulaHub() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenNebulaHub> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "open_nebula_hub")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenNebulaHub> CODEC = StreamCodec.unit(new OpenNebulaHub());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record CreateNebula(String name, String shortTag, String description, String emblem, String primary, String secondary, String mode, String alignment, String dimension) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CreateNebula> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "create_nebula")
        );
        /**
         * The writer and the reader use the same field order and the same maximum lengths.
         * Changing one side without the other shifts every later field, so for example the
         * description would be read as the emblem.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CreateNebula> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeUtf(payload.name(), 64);
                    buf.writeUtf(payload.shortTag(), 8);
                    buf.writeUtf(payload.description(), 160);
                    buf.writeUtf(payload.emblem(), 96);
                    buf.writeUtf(payload.primary(), 7);
                    buf.writeUtf(payload.secondary(), 7);
                    buf.writeUtf(payload.mode(), 16);
                    buf.writeUtf(payload.alignment(), 24);
                    buf.writeUtf(payload.dimension(), 16);
                },
                buf -> new CreateNebula(buf.readUtf(64), buf.readUtf(8), buf.readUtf(160), buf.readUtf(96), buf.readUtf(7), buf.readUtf(7), buf.readUtf(16), buf.readUtf(24), buf.readUtf(16))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SetScenarioNumbers(UUID target, double amount, long seconds, double reward, double penalty, int lives) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SetScenarioNumbers> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "set_scenario_numbers")
        );
        /**
         * Doubles and the long use fixed widths of 8 bytes each, while lives is a VarInt; a value
         * such as 3 lives takes one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetScenarioNumbers> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeUUID(payload.target());
                    buf.writeDouble(payload.amount());
                    buf.writeLong(payload.seconds());
                    buf.writeDouble(payload.reward());
                    buf.writeDouble(payload.penalty());
                    buf.writeVarInt(payload.lives());
                },
                buf -> new SetScenarioNumbers(buf.readUUID(), buf.readDouble(), buf.readLong(), buf.readDouble(), buf.readDouble(), buf.readVarInt())
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SubmitCommandArgument(String value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SubmitCommandArgument> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "submit_command_argument")
        );
        /**
         * The single value is capped at 2048 characters both when written and when read, and this
         * one payload carries text for every prompt handled in init.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SubmitCommandArgument> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.value(), 2048),
                buf -> new SubmitCommandArgument(buf.readUtf(2048))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record JudgementQteStart(int serial, int expectedKey, int durationTicks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<JudgementQteStart> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "judgement_qte_start")
        );
        /**
         * All three fields are VarInts, so small values such as a serial of 5 or a duration of 40
         * ticks cost one byte each.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, JudgementQteStart> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.serial());
                    buf.writeVarInt(payload.expectedKey());
                    buf.writeVarInt(payload.durationTicks());
                },
                buf -> new JudgementQteStart(buf.readVarInt(), buf.readVarInt(), buf.readVarInt())
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record JudgementQteAnswer(int serial, int pressedKey) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<JudgementQteAnswer> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "judgement_qte_answer")
        );
        /**
         * The serial comes first so that it lines up with JudgementQteStart's serial on the
         * server.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, JudgementQteAnswer> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.serial());
                    buf.writeVarInt(payload.pressedKey());
                },
                buf -> new JudgementQteAnswer(buf.readVarInt(), buf.readVarInt())
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ClientGuiState(boolean guiFree) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ClientGuiState> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "client_gui_state")
        );
        /**
         * One boolean is written and read as a single byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientGuiState> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeBoolean(payload.guiFree()),
                buf -> new ClientGuiState(buf.readBoolean())
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record JudgementCutsceneVisual(int scene, int durationTicks, String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<JudgementCutsceneVisual> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "judgement_cutscene_visual")
        );
        /**
         * The two VarInts come before the text, and the text is limited to 256 characters on both
         * sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, JudgementCutsceneVisual> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.scene());
                    buf.writeVarInt(payload.durationTicks());
                    buf.writeUtf(payload.text(), 256);
                },
                buf -> new JudgementCutsceneVisual(buf.readVarInt(), buf.readVarInt(), buf.readUtf(256))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record MarianaChatState(boolean muted) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MarianaChatState> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "mariana_chat_state")
        );
        /**
         * A single boolean: true sends the muted state, false the unmuted one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarianaChatState> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeBoolean(payload.muted()),
                buf -> new MarianaChatState(buf.readBoolean())
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
