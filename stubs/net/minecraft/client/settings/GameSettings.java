// Stand-in for the game's settings, written for the stand-in game in stubs/.
package net.minecraft.client.settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GameSettings {
    /** The debug screen, toggled by F3. */
    public boolean field_74330_P;
    public final List<KeyBinding> keyBindings = new ArrayList<KeyBinding>();

    /** Applies the "key_<description>:<key code>" lines of options.txt to the bindings. */
    public void loadOptions(File file) throws IOException {
        if (!file.isFile()) return;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.lastIndexOf(':');
            if (!line.startsWith("key_") || colon < 0) continue;
            for (KeyBinding binding : keyBindings) {
                if (line.substring(4, colon).equals(binding.getKeyDescription())) {
                    binding.setKeyCode(Integer.parseInt(line.substring(colon + 1).trim()));
                }
            }
        }
    }
}
