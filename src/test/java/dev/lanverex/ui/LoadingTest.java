/*
 * Tests how the mod's pre-initialisation reads workspaces.json, migrates older schema versions up
 * to 10 and writes the result back. preInit() runs a new LanverexMod pre-init over whatever files
 * the test has just written and returns the service's config. Each test therefore writes its files
 * first and calls preInit() after them. It also covers falling back to a legacy file while the new
 * one is missing, and keeping an unreadable file as a numbered backup while defaults are used.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.DIR;
import static dev.lanverex.ui.Game.config;
import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexMod;
import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexSet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.junit.Test;

/** Jobs A1-A3: the game loads the mod, which reads, migrates and writes back workspaces.json. */
public class LoadingTest {
    /**
     * The older location, under config/abacus in the game directory, is read only when the new
     * config file is missing.
     */
    private static File legacy() { return new File(DIR, "config/abacus/workspaces.json"); }

    private static void write(File file, String text) throws Exception {
        // The parent directories are created first, so the write also works when a directory like
        // config/abacus does not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static LanverexConfig preInit() {
        new LanverexMod().preInit(new FMLPreInitializationEvent());
        return LanverexRuntime.service().config();
    }

    @Test public void theGameLoadsTheModWithItsKeysAndWritesTheConfig() throws Exception {
        Minecraft mc = fresh();
        int tallymark = 0;
        // Counts the key bindings whose category is "Tallymark"; the mod is expected to register
        // seven.
        for (KeyBinding binding : mc.field_71474_y.keyBindings) if ("Tallymark".equals(binding.getKeyCategory())) tallymark++;
        assertEquals(7, tallymark);
        assertEquals(Game.LAYOUT, LanverexMod.openHudLayout.func_151463_i());
        assertTrue(config().isFile());
    }

    @Test public void theLegacyFileIsReadOnlyWhileTheNewOneIsMissing() throws Exception {
        fresh();
        config().delete();
        write(legacy(), "{\"schemaVersion\":10,\"sets\":[{\"name\":\"Old\"}]}");
        assertEquals("Old", preInit().sets.get(0).name);
        // The first load writes the new file, so the second load, after the legacy file changed to
        // "Older", still reads "Old" from the new file.
        assertTrue(saved().contains("\"Old\""));
        write(legacy(), "{\"schemaVersion\":10,\"sets\":[{\"name\":\"Older\"}]}");
        assertEquals("Old", preInit().sets.get(0).name);
    }

    @Test public void anUnreadableFileIsKeptAsABackupAndDefaultsAreUsed() throws Exception {
        fresh();
        write(config(), "{not json");
        assertTrue(preInit().sets.isEmpty());
        // Backups are named workspaces.broken-<digits>.json and hold the unreadable bytes
        // unchanged.
        File[] backups = config().getParentFile().listFiles((dir, name) -> name.matches("workspaces\\.broken-\\d+\\.json"));
        assertEquals(1, backups.length);
        assertEquals("{not json", new String(Files.readAllBytes(backups[0].toPath()), StandardCharsets.UTF_8));
        write(config(), "");
        assertTrue("empty input counts as unreadable", preInit().sets.isEmpty());
        // An empty file also counts as unreadable, so it adds a second backup next to the first.
        assertEquals(2, config().getParentFile().listFiles((dir, name) -> name.startsWith("workspaces.broken-")).length);
    }

    @Test public void olderSchemasAreMigrated() throws Exception {
        fresh();
        write(config(), "{\"schemaVersion\":5,\"activeSetId\":\"gone\",\"activeTemplateId\":\"gone\","
                + "\"sets\":[{\"id\":\"a\",\"hudScale\":1.5,\"showBackground\":false},{\"id\":\"b\",\"hudScale\":0}],"
                + "\"templates\":[{\"id\":\"t\",\"items\":[{\"type\":\"COUNTER\",\"value\":7}]}]}");
        LanverexConfig config = preInit();
        // Schema 5 migration: a scale of 1.5 becomes 2, a scale of 0 becomes 1, showBackground is
        // reset to true and template counter values are zeroed. Active ids that name missing
        // entries fall back to the first set "a" and template "t".
        assertEquals(2f, config.sets.get(0).hudScale, 0.001f);
        assertEquals(1f, config.sets.get(1).hudScale, 0.001f);
        assertTrue(config.sets.get(0).showBackground);
        assertEquals(0, config.templates.get(0).items.get(0).value);
        assertEquals("a", config.activeSetId);
        assertEquals("t", config.activeTemplateId);
        assertEquals(10, config.schemaVersion);
    }

    @Test public void schemaSixKeepsItsScaleAndSevenItsBackgroundFlag() throws Exception {
        fresh();
        write(config(), "{\"schemaVersion\":6,\"sets\":[{\"hudScale\":1.5,\"showBackground\":false}]}");
        LanverexSet set = preInit().sets.get(0);
        // Schema 6 keeps a 1.5 scale but still resets the background flag; schema 7 keeps
        // showBackground false; an empty set list leaves no active set id.
        assertEquals(1.5f, set.hudScale, 0.001f);
        assertTrue(set.showBackground);
        write(config(), "{\"schemaVersion\":7,\"sets\":[{\"hudScale\":1.5,\"showBackground\":false}]}");
        assertFalse(preInit().sets.get(0).showBackground);
        write(config(), "{\"schemaVersion\":10,\"sets\":[]}");
        assertNull(preInit().activeSetId);
    }
}
