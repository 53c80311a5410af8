/*
 * Writes a features.toml before the console starts, so the config is read from it. The file turns
 * off regional scenarios and the limiter skill, while other settings keep their defaults. The
 * tests then check that values absent from the file read as defaults and are not written back, and
 * that a disabled skill cannot be learned.
 */
package com.jz.jeremistensura.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Its own game directory: the edited features.toml must not reach the other test classes. */
class FeatureConfigTest {
    /**
     * Lives under a separate game directory from target/test-run.
     */
    private static final Path FILE = Path.of("target/test-run-features/config/jeremistensura/features.toml");
    private static Console console;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(FILE.getParent());
        // Only regional scenarios and the limiter skill are set to false; every other value is
        // left out.
        Files.writeString(FILE, "[scenarios]\nregional = false\n[skills]\n\"jeremis_tensura:limiter\" = false\n");
        // Must start after the file is written so the config is loaded from it.
        console = Console.start(Path.of("target/test-run-features"), 4);
    }

    @Test
    void removedValuesStayRemovedAndReadTheirDefaults() throws Exception {
        String written = Files.readString(FILE);
        // The shop and questionAnswerChance keys must not be written back into the file after
        // start.
        assertFalse(written.contains("shop") || written.contains("questionAnswerChance"), written);
        assertTrue(FeatureConfig.scenariosEnabled() && FeatureConfig.scenarioShopEnabled() && FeatureConfig.proofOfValueEnabled());
        // Absent from the file, the chance reads its default of 0.35.
        assertEquals(0.35, FeatureConfig.questionAnswerChance());
        assertFalse(FeatureConfig.regionalScenariosEnabled());
        assertFalse(FeatureConfig.skillEnabled(ResourceLocation.parse("jeremis_tensura:limiter")));
        // A skill not named in the file stays enabled.
        assertTrue(FeatureConfig.skillEnabled(ResourceLocation.parse("jeremis_tensura:awakening")));
    }

    @Test
    void aDisabledSkillCannotBeLearned() {
        // The limiter is refused because the file disabled it, while awakening is learned
        // normally.
        assertEquals("[console] could not learn jeremis_tensura:limiter\n", console.run("learn jeremis_tensura:limiter"));
        assertEquals("[console] learned jeremis_tensura:awakening\n", console.run("learn jeremis_tensura:awakening"));
    }
}
