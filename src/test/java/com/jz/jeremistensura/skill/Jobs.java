package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.entity.LivingEntity;

/** A console session for the skill tests: lines in, what the players saw out. */
public final class Jobs {
    public final Console c;

    /** Every question is answered and Main Scenario #1 is not offered (its popup and its deadline's death would interfere). */
    public Jobs(String dir, String... skills) {
        try {
            Path config = Files.createDirectories(Path.of("target", dir, "config", "jeremistensura"));
            Files.writeString(config.resolve("features.toml"), "[skills]\nquestionAnswerChance = 1.0\n[scenarios]\nproofOfValue = false\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c = Console.start(Path.of("target", dir), 4);
        c.tick(5);
        for (String skill : skills) run("learn jeremis_tensura:" + skill);
    }

    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(c.run(line));
        return out.toString();
    }

    public String press(String skill, int... modes) {
        StringBuilder out = new StringBuilder();
        for (int mode : modes) out.append(run("skill jeremis_tensura:" + skill + " press " + mode));
        return out.toString();
    }

    public LivingEntity spawn(String type) {
        return spawn(c, type);
    }

    /** Spawns minecraft:<type> in front of the console's player, who then looks at it. */
    public static LivingEntity spawn(Console c, String type) {
        String id = c.run("spawn minecraft:" + type).replaceAll("(?s).*#(\\d+).*", "$1");
        c.run("look #" + id);
        return (LivingEntity) c.player.level().getEntity(Integer.parseInt(id));
    }

    public static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }
}
