/*
 * Key binding that files every control under the fixed "Tallymark" category.
 */
package dev.lanverex;

import net.minecraft.client.settings.KeyBinding;

public final class LanverexKey extends KeyBinding {
    public LanverexKey(String description, int key) { super(description, key, "Tallymark"); }
}
