// Stand-in launcher, written for the stand-in game in stubs/: does the game's and Forge's part
// for one mod. Usage: Main <mod class> [game folder]
package net.minecraft.client.main;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.Loader;

public class Main {
    public static void main(String[] args) throws Exception {
        Minecraft mc = start(new File(args.length > 1 ? args[1] : "."), args[0]);
        mc.readStandardInput();
        mc.run();
        System.exit(0);
    }

    /** Opens the window, loads the mod (pre-init, then init) and applies options.txt. */
    public static Minecraft start(File gameDir, String modClass) throws Exception {
        gameDir.mkdirs();
        Minecraft mc = new Minecraft(gameDir, 1280, 720);
        Loader.instance().loadMod(modClass);
        mc.field_71474_y.loadOptions(new File(gameDir, "options.txt"));
        return mc;
    }
}
