// Stand-in (stubs/) for FML's paths: the game directory is the working directory unless the console sets it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public static Path gameDir = Path.of(System.getProperty("jeremis.gameDir", "run"));

    public Path get() { return this == GAMEDIR ? gameDir : gameDir.resolve("config"); }
}
