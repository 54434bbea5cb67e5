/*
 * Forge entry point for a client-only mod. Pre-init builds the shared runtime state. Init then
 * registers seven key bindings, one client event listener and one client command.
 */
package dev.lanverex;

import dev.lanverex.command.LanverexCommand;
import dev.lanverex.ui.ClientEvents;

import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.lwjgl.input.Keyboard;

/**
 * Loading is limited to Minecraft 1.8.9 and to the client side.
 */
@Mod(modid = LanverexMod.MOD_ID, name = LanverexMod.NAME, version = LanverexMod.VERSION, acceptedMinecraftVersions = "[1.8.9]", clientSideOnly = true)
public final class LanverexMod {
    public static final String MOD_ID = "tallymark";
    public static final String NAME = "Tallymark";
    public static final String VERSION = "1.2.0";

    /**
     * Right shift is the only default key. The other six bindings start as KEY_NONE, so they stay
     * unbound until the player assigns them.
     */
    public static final LanverexKey openStudio = new LanverexKey("Open Tallymark Studio", Keyboard.KEY_RSHIFT);
    public static final LanverexKey openHudLayout = new LanverexKey("Open Tallymark HUD layout", Keyboard.KEY_NONE);
    public static final LanverexKey increment = new LanverexKey("Increment active counter", Keyboard.KEY_NONE);
    public static final LanverexKey decrement = new LanverexKey("Decrement active counter", Keyboard.KEY_NONE);
    public static final LanverexKey nextCounter = new LanverexKey("Select next counter", Keyboard.KEY_NONE);
    public static final LanverexKey previousCounter = new LanverexKey("Select previous counter", Keyboard.KEY_NONE);
    public static final LanverexKey toggleHud = new LanverexKey("Toggle Tallymark HUD", Keyboard.KEY_NONE);

    /**
     * Forge runs pre-init before init, so LanverexRuntime.service() is already set when the
     * listener and command registered in init first run.
     */
    @Mod.EventHandler public void preInit(FMLPreInitializationEvent event) { LanverexRuntime.initialize(); }

    @Mod.EventHandler public void init(FMLInitializationEvent event) {
        ClientRegistry.registerKeyBinding(openStudio);
        ClientRegistry.registerKeyBinding(openHudLayout);
        ClientRegistry.registerKeyBinding(increment);
        ClientRegistry.registerKeyBinding(decrement);
        ClientRegistry.registerKeyBinding(nextCounter);
        ClientRegistry.registerKeyBinding(previousCounter);
        ClientRegistry.registerKeyBinding(toggleHud);
        // A single ClientEvents instance gets every event posted on the Forge bus that it
        // subscribes to.
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
        // Hands a new LanverexCommand to the client command handler's func_71560_a.
        ClientCommandHandler.instance.func_71560_a(new LanverexCommand());
    }
}
