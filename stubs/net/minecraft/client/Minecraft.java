// Stand-in for the game, written for the stand-in game in stubs/: a window with no world that
// runs a mod's screens, key bindings, HUD overlay and client commands. Not the game's code.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDir;
    public int field_71443_c;
    public int field_71440_d;
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p;
    public final GameSettings field_71474_y = new GameSettings();
    private final TextureManager textureManager = new TextureManager();
    /** Chat lines shown to the player, newest last. */
    public final List<String> chat = new ArrayList<String>();
    public final ICommandSender player = new ICommandSender() {
        @Override public void func_145747_a(ChatComponentText message) {
            chat.add(message.toString());
            System.out.println("[CHAT] " + message);
        }
    };
    private final ConcurrentLinkedQueue<String> typed = new ConcurrentLinkedQueue<String>();

    /** Opens the window. */
    public Minecraft(File gameDir, int width, int height) throws LWJGLException {
        this.gameDir = gameDir;
        field_71443_c = width;
        field_71440_d = height;
        Display.setDisplayMode(new DisplayMode(width, height));
        Display.setTitle("Minecraft 1.8.9 (stand-in)");
        Display.create();
        field_71466_p = new FontRenderer();
        instance = this;
    }

    public static Minecraft func_71410_x() { return instance; }

    public TextureManager func_110434_K() { return textureManager; }

    /** Shows the screen (null returns to the game); the old one is told it closed. */
    public void func_147108_a(GuiScreen screen) {
        GuiScreen old = field_71462_r;
        field_71462_r = screen;
        if (old != null) old.func_146281_b();
        if (screen != null) {
            ScaledResolution scaled = new ScaledResolution(this);
            screen.open(this, scaled.func_78326_a(), scaled.func_78328_b());
        }
    }

    /** A line the player typed in chat: it runs on the next tick. */
    public void type(String line) { typed.add(line); }

    /**
     * A key press counts on the key bindings of that key, screen or not, as in the game (mods check
     * for an open screen themselves); then it goes to the open screen, or with none F3 toggles the
     * debug screen.
     */
    public void pressKey(char character, int key) throws IOException {
        for (KeyBinding binding : field_71474_y.keyBindings) if (binding.func_151463_i() == key && key != 0) binding.press();
        if (field_71462_r != null) field_71462_r.keyPressed(character, key);
        else if (key == Keyboard.KEY_F3) field_71474_y.field_74330_P = !field_71474_y.field_74330_P;
    }

    /** One of the 20 ticks a second. */
    public void runTick() throws IOException {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        while (Mouse.next()) if (field_71462_r != null) field_71462_r.func_146274_d();
        while (Keyboard.next()) {
            if (Keyboard.getEventKeyState()) pressKey(Keyboard.getEventCharacter(), Keyboard.getEventKey());
        }
        for (String line; (line = typed.poll()) != null; ) {
            if (line.startsWith("/")) ClientCommandHandler.instance.execute(player, line);
            else player.func_145747_a(new ChatComponentText("<Player> " + line));
        }
        if (field_71462_r != null) field_71462_r.func_73876_c();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void runFrame() {
        drawFrame();
        Display.update();
    }

    /** Draws one frame, not yet shown: a plain background (there is no world), the HUD overlay, then the open screen. */
    public void drawFrame() {
        ScaledResolution scaled = new ScaledResolution(this);
        GL11.glViewport(0, 0, field_71443_c, field_71440_d);
        GL11.glClearColor(0x52 / 255f, 0x73 / 255f, 0x94 / 255f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, scaled.func_78326_a(), scaled.func_78328_b(), 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.ALL));
        if (field_71462_r != null) {
            int x = Mouse.getX() * scaled.func_78326_a() / field_71443_c;
            int y = scaled.func_78328_b() - Mouse.getY() * scaled.func_78328_b() / field_71440_d - 1;
            field_71462_r.func_73863_a(x, y, 0f);
        }
    }

    /** Lines typed on standard input run as chat. */
    public void readStandardInput() {
        Thread reader = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) type(line.trim());
                } catch (IOException ignored) {}
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
    }

    /** Ticks 20 times a second and draws frames until the window is closed. */
    public void run() throws IOException {
        long nextTick = System.nanoTime();
        while (!Display.isCloseRequested()) {
            while (System.nanoTime() >= nextTick) {
                runTick();
                nextTick += 50_000_000L;
            }
            runFrame();
            Display.sync(60);
        }
        Display.destroy();
    }
}
