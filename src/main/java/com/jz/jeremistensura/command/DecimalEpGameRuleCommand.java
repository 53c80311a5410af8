/*
 * Lets operators give selected integer gamerules a decimal value, stored per server through
 * DecimalEpRuleManager and DecimalEpRuleData. Extra gamerule branches accept a bounded double.
 * Each one writes an integer proxy into the matching vanilla rule and then stores the decimal
 * beside it. A command listener watches typed gamerule commands for the same specs. It answers
 * plain queries with the stored decimal, and it keeps the stored decimal in step when a plain
 * integer is set through vanilla.
 */
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.rule.DecimalEpRuleData;
import com.jz.jeremistensura.rule.DecimalEpRuleManager;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class DecimalEpGameRuleCommand {
    private DecimalEpGameRuleCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // One branch is registered per spec, and the dispatcher merges it under the existing
        // gamerule literal. The double argument is bounded by the spec's min and max, so
        // out-of-range decimals fail at parse time.
        for (DecimalEpRuleManager.Spec spec : DecimalEpRuleManager.specs().values()) {
            event.getDispatcher().register(Commands.literal("gamerule")
                    .then(Commands.literal(spec.name())
                            .requires(source -> source.hasPermission(2))
                            .then(Commands.argument("decimalValue", DoubleArgumentType.doubleArg(spec.min(), spec.max()))
                                    .executes(ctx -> setDecimal(ctx.getSource(), spec, DoubleArgumentType.getDouble(ctx, "decimalValue")))))
            );
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // This runs for every command. Only permitted sources with a server, typing gamerule with
        // a known spec name, get past the guards below.
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (source == null || source.getServer() == null || !source.hasPermission(2)) {
            return;
        }

        String raw = event.getParseResults().getReader().getString();
        String normalized = normalize(raw);
        String[] parts = normalized.split("\\s+");
        // For example, "/gamerule foo 1.5" normalizes to "gamerule foo 1.5" and splits into three
        // parts.
        if (parts.length < 2 || !"gamerule".equalsIgnoreCase(parts[0])) {
            return;
        }

        DecimalEpRuleManager.Spec spec = DecimalEpRuleManager.spec(parts[1]);
        if (spec == null) {
            return;
        }

        // A plain query reports the stored decimal instead of the integer proxy.
        if (parts.length == 2) {
            DecimalEpRuleData data = DecimalEpRuleData.get(source.getServer());
            if (!data.has(spec.name())) {
                return;
            }
            // Cancelling the event stops vanilla's integer reply from running. When no decimal is
            // stored, the query is left to vanilla.
            event.setCanceled(true);
            double value = data.value(spec.name(), 0.0D);
            source.sendSuccess(() -> Component.literal(spec.name() + " = " + DecimalEpRuleManager.format(value)), false);
            return;
        }

        // An integer set goes through vanilla; keep the stored decimal in sync with it.
        if (parts.length == 3 && parts[2].matches("[+-]?\\d+")) {
            try {
                // The regex accepts digit strings too long for an int; parseInt then throws, and
                // the catch leaves the command to vanilla. Nothing is cancelled on this path, so
                // vanilla still applies the integer.
                int value = Integer.parseInt(parts[2]);
                if (value < spec.min() || value > spec.max()) {
                    // Outside the spec range the stored decimal is dropped, so later queries fall
                    // through to vanilla's integer.
                    DecimalEpRuleData.get(source.getServer()).clear(spec.name());
                    return;
                }
                DecimalEpRuleManager.set(source.getServer(), spec.name(), value, value);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static int setDecimal(CommandSourceStack source, DecimalEpRuleManager.Spec spec, double value) {
        // The native rule is written first, and the decimal is stored only if that write
        // succeeded. A missing rule therefore leaves no stored decimal behind.
        int proxy = spec.proxy(value);
        if (!setNativeIntegerRule(source, spec.name(), proxy)) {
            source.sendFailure(Component.literal("Could not locate integer gamerule '" + spec.name() + "'."));
            return 0;
        }
        DecimalEpRuleManager.set(source.getServer(), spec.name(), value, proxy);
        source.sendSuccess(() -> Component.literal(spec.name() + " = " + DecimalEpRuleManager.format(value)), true);
        return 1;
    }

    private static boolean setNativeIntegerRule(CommandSourceStack source, String name, int value) {
        // A one-element array lets the anonymous visitor record a match, since it cannot assign a
        // captured local. Only integer rules reach visitInteger, and only the first id match is
        // set.
        final boolean[] found = {false};
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            @Override
            public void visitInteger(GameRules.Key<GameRules.IntegerValue> key, GameRules.Type<GameRules.IntegerValue> type) {
                if (!found[0] && key.getId().equals(name)) {
                    source.getServer().getGameRules().getRule(key).set(value, source.getServer());
                    found[0] = true;
                }
            }
        });
        return found[0];
    }

    private static String normalize(String raw) {
        String clean = raw == null ? "" : raw.trim();
        // This strips any number of leading slashes and the spaces between them, so "// gamerule
        // x" becomes "gamerule x". A null input becomes an empty string.
        while (clean.startsWith("/")) {
            clean = clean.substring(1).trim();
        }
        return clean;
    }
}
