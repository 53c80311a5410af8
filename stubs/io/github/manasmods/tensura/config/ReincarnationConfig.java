// Stand-in (stubs/) for Tensura's reincarnation config, saved as a plain text file of its lists.
package io.github.manasmods.tensura.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig {
    public SkillsSection Skills = new SkillsSection();
    public RacesSection Races = new RacesSection();
    private final Path path;

    public ReincarnationConfig(Path path) { this.path = path; }

    public Path getConfigPath() { return path; }

    public void save() throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, "startingSkills=" + Skills.startingSkills + "\nsecondSkills=" + Skills.secondSkills
                + "\nstartingRaces=" + Races.startingRaces + "\nrandomRaces=" + Races.randomRaces + "\n");
    }

    public static class SkillsSection {
        public List<String> startingSkills = new ArrayList<>(List.of("tensura:merciless"));
        public List<String> secondSkills = new ArrayList<>();
    }

    public static class RacesSection {
        public List<String> startingRaces = new ArrayList<>(List.of("tensura:human"));
        public List<String> randomRaces = new ArrayList<>(List.of("tensura:human"));
        public List<String> reincarnationRaces = new ArrayList<>();
        public List<String> reincarnationRacesMastered = new ArrayList<>();
        public List<String> reincarnationRandomRaces = new ArrayList<>();
        public List<String> reincarnationRandomRacesMastered = new ArrayList<>();
    }
}
