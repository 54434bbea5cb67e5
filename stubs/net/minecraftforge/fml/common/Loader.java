// Stand-in for Forge's mod loader, written for the stand-in game in stubs/: not Forge's code.
package net.minecraftforge.fml.common;

import java.io.File;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public final class Loader {
    private static final Loader INSTANCE = new Loader();

    public static Loader instance() { return INSTANCE; }

    /** The game folder's config/. */
    public File getConfigDir() { return new File(Minecraft.func_71410_x().gameDir, "config"); }

    /** Creates the @Mod class and calls its event handlers with pre-init, then init. */
    public Object loadMod(String className) throws Exception {
        Class<?> type = Class.forName(className);
        Mod mod = type.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(className + " has no @Mod");
        // This stub accepts a mod whenever the text contains "1.8.9" or is empty, whereas Forge
        // parses acceptedMinecraftVersions as a version range.
        if (!mod.acceptedMinecraftVersions().isEmpty() && !mod.acceptedMinecraftVersions().contains("1.8.9")) {
            throw new IllegalStateException(mod.modid() + " does not accept 1.8.9");
        }
        Object instance = type.getConstructor().newInstance();
        for (Object event : new Object[] {new FMLPreInitializationEvent(), new FMLInitializationEvent()}) {
            for (Method method : type.getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == event.getClass()) {
                    method.invoke(instance, event);
                }
            }
        }
        System.out.println("[Loader] loaded " + mod.name() + " " + mod.version());
        return instance;
    }
}
