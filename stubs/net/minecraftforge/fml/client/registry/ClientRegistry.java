// Stand-in for Forge's client registry, written for the stand-in game in stubs/.
package net.minecraftforge.fml.client.registry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    /** Adds the binding to the game's key bindings, which options.txt then assigns. */
    public static void registerKeyBinding(KeyBinding binding) { Minecraft.func_71410_x().field_71474_y.keyBindings.add(binding); }
}
