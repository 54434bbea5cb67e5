/*
 * Loads and saves the configuration from one directory. load prefers workspaces.json, falls back
 * to a legacy file, and returns defaults when neither exists or parsing fails, copying the
 * unreadable file aside first. save writes a temporary file and moves it over workspaces.json, so
 * a half-written file never replaces the target. The same Gson instance also serves general toJson
 * and fromJson calls.
 */
package dev.lanverex.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.lanverex.model.LanverexConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.common.Loader;

/**
 * Persists the whole LanverexConfig as pretty-printed JSON in workspaces.json.
 */
public final class LanverexStore {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File directory;
    private final File file;
    private final File legacyFile;

    public LanverexStore() {
        // With the default constructor, data lives in the tallymark folder under the config
        // directory, and the legacy source is workspaces.json in the abacus folder beside it.
        this(
                new File(Loader.instance().getConfigDir(), "tallymark"),
                new File(new File(Loader.instance().getConfigDir(), "abacus"), "workspaces.json"));
    }

    public LanverexStore(File directory) {
        // With this constructor, the legacy file sits in the same directory and is named
        // workspaces.legacy.json.
        this(directory, new File(directory, "workspaces.legacy.json"));
    }

    private LanverexStore(File directory, File legacyFile) {
        this.directory = directory;
        this.file = new File(directory, "workspaces.json");
        this.legacyFile = legacyFile;
    }

    public LanverexConfig load() {
        // workspaces.json wins whenever it exists. save only ever writes that file, so after the
        // first successful save the legacy file is no longer read.
        File source = file.isFile() ? file : legacyFile;
        if (!source.isFile()) return LanverexConfig.defaults();
        try (Reader reader = new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8)) {
            LanverexConfig config = gson.fromJson(reader, LanverexConfig.class);
            // An empty file makes Gson return null, and throwing sends that case to the same
            // backup-and-defaults path as malformed JSON.
            if (config == null) throw new IllegalStateException("Empty configuration");
            config.normalize();
            return config;
        } catch (Exception ex) {
            // The timestamp keeps each broken copy separate, and the copy goes into directory even
            // when the source was the legacy file elsewhere. If the copy fails, defaults are still
            // returned.
            File backup = new File(directory, "workspaces.broken-" + System.currentTimeMillis() + ".json");
            try { Files.copy(source.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING); }
            catch (Exception ignored) {}
            return LanverexConfig.defaults();
        }
    }

    /**
     * synchronized so two saves on one store don't write the same temporary file at once. Every
     * failure, including a directory that can't be created, is swallowed, so callers get no signal
     * that nothing was written.
     */
    public synchronized void save(LanverexConfig config) {
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) return;
            File temporary = new File(directory, "workspaces.json.tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8)) {
                gson.toJson(config, writer);
            }
            try {
                // If the file system refuses an atomic move, the plain move below still replaces
                // the target.
                Files.move(temporary.toPath(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ex) {
                Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) {}
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public File getDirectory() {
        return directory;
    }
}
