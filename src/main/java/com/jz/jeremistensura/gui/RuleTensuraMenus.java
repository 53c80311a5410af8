/*
 * Builds and drives the Rulebook editor, a list menu whose whole state lives in its context string
 * rather than in fields. open shows either the preset commandments or the act, punishment and
 * write entries, and stores the target, creation type, act and punishment in the context. handle
 * reads that context back through editorContext and looks the target up again. It then either
 * reopens the menu with one value cycled or closes it and passes a new Rule to RuleManager.impose,
 * so each click depends on the context written by the previous open.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.rule.Rule;
import com.jz.jeremistensura.rule.RuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Rulebook's editor (Kind RULE). Its context is {@code rule|<target uuid>|<CreationType>|<Act>|<Punishment>}.
 * A click on a choice moves to the next option, a reverse click ({@code |__reverse}) to the previous one.
 */
public final class RuleTensuraMenus {
    /**
     * Suffix a reverse click appends to an entry's action; handle strips it, so
     * "rule|act|__reverse" is matched as "rule|act" with a step of -1.
     */
    private static final String REVERSE = "|__reverse";

    private RuleTensuraMenus() {}

    public static void open(ServerPlayer player, LivingEntity target, Rule.CreationType type, Rule.Act act, Rule.Punishment punishment) {
        String name = target.getName().getString();
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        if (type == Rule.CreationType.PRESET) {
            // Each preset entry carries its list index in the action, e.g. "rule|preset|2", which
            // handle uses to fetch the same preset again.
            for (int i = 0; i < Rule.PRESETS.size(); i++) {
                Rule.Preset preset = Rule.PRESETS.get(i);
                entries.add(new TensuraListMenu.Entry(preset.label(), name + " may not " + preset.act().label + "; if it does, it " + preset.punishment().description + ".", "rule|preset|" + i, "minecraft:paper"));
            }
        } else {
            entries.add(new TensuraListMenu.Entry("Forbidden: " + act.label, "Click for the next act, reverse-click for the previous.", "rule|act", "minecraft:paper"));
            entries.add(new TensuraListMenu.Entry("Punishment: " + punishment.label, "The offender " + punishment.description + ". Click to change.", "rule|punishment", "minecraft:red_dye"));
            entries.add(new TensuraListMenu.Entry("Write the rule", name + " may not " + act.label + ", on pain of " + punishment.label + ".", "rule|write", "minecraft:lime_dye"));
        }
        // The five fields are joined in the order editorContext and handle expect: context[1] is
        // the target UUID, and [2] to [4] are the enum names read back with valueOf.
        String context = String.join("|", "rule", target.getUUID().toString(), type.name(), act.name(), punishment.name());
        String title = type == Rule.CreationType.PRESET ? "Rulebook: Simple Commandment" : "Rulebook: Write a Rule";
        TensuraListMenu.open(player, TensuraListMenu.Kind.RULE, title, "Binding " + name, context, entries);
    }

    /** The open editor's context split at '|', or null when no Rulebook editor is open. */
    public static String[] editorContext(ServerPlayer player) {
        if (!(player.containerMenu instanceof TensuraListMenu menu) || menu.kind() != TensuraListMenu.Kind.RULE) return null;
        String[] context = menu.context().split("\\|");
        // Anything but exactly five parts led by "rule" counts as no editor being open.
        return context.length == 5 && context[0].equals("rule") ? context : null;
    }

    public static boolean handle(ServerPlayer player, String action) {
        String[] context = editorContext(player);
        if (context == null) return false;
        boolean reverse = action.endsWith(REVERSE);
        String[] p = (reverse ? action.substring(0, action.length() - REVERSE.length()) : action).split("\\|");
        if (p.length < 2 || !p[0].equals("rule")) return false;
        // The target is looked up again on every click; if it has died or is not in this level,
        // the editor closes instead of acting.
        Entity found = player.serverLevel().getEntity(UUID.fromString(context[1]));
        if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            player.closeContainer();
            player.displayClientMessage(Component.literal("The one you meant to bind is gone.").withStyle(ChatFormatting.RED), true);
            return true;
        }
        Rule.CreationType type = Rule.CreationType.valueOf(context[2]);
        Rule.Act act = Rule.Act.valueOf(context[3]);
        Rule.Punishment punishment = Rule.Punishment.valueOf(context[4]);
        int step = reverse ? -1 : 1;
        switch (p[1]) {
            case "act" -> open(player, target, type, cycle(Rule.Act.values(), act, step), punishment);
            case "punishment" -> open(player, target, type, act, cycle(Rule.Punishment.values(), punishment, step));
            case "write" -> {
                player.closeContainer();
                RuleManager.impose(player, target, new Rule(player.getUUID(), act, punishment, type, 0));
            }
            case "preset" -> {
                if (p.length < 3) return false;
                Rule.Preset preset = Rule.PRESETS.get(Integer.parseInt(p[2]));
                player.closeContainer();
                RuleManager.impose(player, target, new Rule(player.getUUID(), preset.act(), preset.punishment(), Rule.CreationType.PRESET, 0));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Steps through the enum by ordinal and wraps at both ends: with four values, ordinal 0 and
     * step -1 gives floorMod(-1, 4) = 3, the last value, and ordinal 3 with step 1 gives 0.
     */
    private static <E extends Enum<E>> E cycle(E[] values, E current, int step) {
        return values[Math.floorMod(current.ordinal() + step, values.length)];
    }
}
