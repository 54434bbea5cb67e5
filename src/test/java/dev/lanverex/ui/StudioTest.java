/*
 * Tests the studio screen the way a player drives it, by sending clicks, drags, wheel turns, keys
 * and typed characters to the screen's own input methods. Points are given in canvas units and
 * mapped to scaled screen units by sx and sy. Results are read back from the service's config, the
 * clipboard, the toast text or sampled pixels. open() installs a new StudioScreen and draws frames
 * so its layout exists before any click. draw() is repeated after anything that opens a panel or a
 * dialog, and every test calls fresh() and builds its sets or templates before opening the studio.
 */
package dev.lanverex.ui;

import static dev.lanverex.ui.Game.fresh;
import static dev.lanverex.ui.Game.item;
import static dev.lanverex.ui.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.LanverexService;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexConfig;
import dev.lanverex.model.LanverexSet;

import java.awt.event.KeyEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

/**
 * Jobs F1-F15: the studio as the player drives it. Points are in the studio's canvas units (the
 * screen is 427 x 240 scaled units, drawn at 0.464 with the canvas 24, 18 in); rows start at 76.
 */
public class StudioTest {
    /**
     * The canvas is treated as 920 x 500 and fitted into the 427 x 240 screen, so the scale is
     * min(0.4641, 0.48), about 0.464.
     */
    private static final float UI = Math.min(427 / 920f, 240 / 500f);
    private StudioScreen studio;

    /**
     * For example, sx(80) = round(104 * 0.4641) = 48 and sy(97) = round(115 * 0.4641) = 53.
     */
    private static int sx(int x) { return Math.round((x + 24) * UI); }
    private static int sy(int y) { return Math.round((y + 18) * UI); }
    private static LanverexService service() { return LanverexRuntime.service(); }
    private static LanverexConfig config() { return service().config(); }

    private void open() throws Exception {
        studio = new StudioScreen();
        Minecraft.func_71410_x().func_147108_a(studio);
        draw();
    }

    private void draw() throws Exception { Game.frames(120); }

    /**
     * Sends a button-0 press and release at the same point, so handlers that act on release also
     * fire.
     */
    private void click(int x, int y) throws Exception {
        studio.func_73864_a(sx(x), sy(y), 0);
        studio.func_146286_b(sx(x), sy(y), 0);
    }

    /**
     * Sends only a button-1 press with no release, which is enough to open a context menu.
     */
    private void rightClick(int x, int y) throws Exception { studio.func_73864_a(sx(x), sy(y), 1); }

    /**
     * Sends the key code with the character 0, so the key acts as a command and is never typed as
     * text.
     */
    private void key(int key) throws Exception { studio.func_73869_a((char) 0, key); }

    /**
     * Sends each character with key code 0, so it counts as typed text and not as a command key.
     */
    private void type(String text) throws Exception { for (char c : text.toCharArray()) studio.func_73869_a(c, 0); }

    /** Clears the focused field and types the text, then Return. */
    private void enter(String text) throws Exception {
        // Forty backspaces clear only fields holding at most 40 characters; anything longer would
        // keep its start.
        for (int i = 0; i < 40; i++) key(Keyboard.KEY_BACK);
        type(text);
        key(Keyboard.KEY_RETURN);
    }

    private void withCtrl(char character, int key) throws Exception {
        // Control is held only around this one key, and the finally block releases it even when
        // the key throws, so later input never sees it stuck down.
        Game.hold(KeyEvent.VK_CONTROL, true);
        try {
            studio.func_73869_a(character, key);
        } finally {
            Game.hold(KeyEvent.VK_CONTROL, false);
        }
    }

    /** Whether the import dialog shows an error line: reddish text where it is drawn. */
    private boolean showsImportError() throws Exception {
        // Samples the rectangle from canvas (256, 259) to (420, 267), where the dialog draws its
        // error line.
        for (int color : Game.pixels(sx(256), sy(259), sx(420) - sx(256), sy(267) - sy(259))) {
            // A pixel counts as reddish when its red is above 80 and beats its blue by more than
            // 15; for example 0xFF5050 has red 255 and blue 80, so it counts.
            if ((color >> 16 & 255) > 80 && (color >> 16 & 255) > (color & 255) + 15) return true;
        }
        return false;
    }

    /** The dialog is gone when, after its fade, Escape closes the studio itself. */
    private boolean importDialogClosed() throws Exception {
        draw();
        // Escape reaches the studio itself only once no dialog is open; otherwise a second Escape
        // and a draw are sent so the test can go on either way.
        key(Keyboard.KEY_ESCAPE);
        boolean closed = Minecraft.func_71410_x().field_71462_r == null;
        if (!closed) key(Keyboard.KEY_ESCAPE);
        draw();
        return closed;
    }

    @Test public void tabsSwitchBetweenSetsAndTemplatesAndSearchFilters() throws Exception {
        fresh();
        set("Alpha");
        set("Beta");
        service().createTemplate().name = "Gamma";
        open();
        // Sidebar rows start at canvas y 76, so y 97 falls on the first entry.
        click(80, 20 + 77);
        assertEquals("Alpha", service().activeSet().name);
        click(30, 46);
        type("bet");
        // After typing "bet" into the search field at (30, 46) only Beta is listed, so the first
        // row now selects Beta.
        draw();
        click(80, 97);
        assertEquals("Beta", service().activeSet().name);
        // (116, 19) switches to the templates tab, where the button at (52, 463) adds a template
        // and leaves the set count at two.
        click(116, 19);
        click(52, 463);
        assertEquals(2, config().templates.size());
        assertEquals(2, config().sets.size());
    }

    @Test public void newSetsAndTemplatesGetTheirNameEditedInPlace() throws Exception {
        fresh();
        open();
        // On an empty studio, (516, 128) creates a set and focuses its name field, so enter()
        // renames it at once.
        click(516, 128);
        enter("Run");
        assertEquals("Run", service().activeSet().name);
        click(52, 463);
        enter("Walk");
        assertEquals("Walk", config().sets.get(1).name);
        // Right-clicking the empty sidebar opens a menu whose entry at y 314 creates a further set
        // with its name field in focus.
        rightClick(80, 300);
        click(140, 314);
        enter("Swim");
        assertEquals("Swim", config().sets.get(2).name);
        click(116, 19);
        click(516, 128);
        enter("Plan");
        assertEquals("Plan", service().activeTemplate().name);
    }

    @Test public void clickASetToSelectItItsTitleToRenameAndItsDotToHideIt() throws Exception {
        fresh();
        LanverexSet first = set("One");
        set("Two");
        open();
        click(80, 97);
        assertSame(first, service().activeSet());
        click(516, 15);
        enter("First");
        assertEquals("First", first.name);
        // The dot at x 145 on a row hides that set, and the change is written to disk at once.
        click(145, 97);
        assertFalse(first.visible);
        assertTrue(Game.saved().contains("\"visible\": false"));
        // Undo reverses in order: first the hide, then the rename back to "One".
        service().undo();
        assertTrue(service().activeSet().visible);
        service().undo();
        assertEquals("One", service().activeSet().name);
    }

    @Test public void rowsAreAddedRenamedValuedSteppedToggledAndDeleted() throws Exception {
        fresh();
        LanverexSet set = set("Run");
        open();
        // The toolbar buttons on y 51 add rows; the fourth row, added by the button at x 260, is a
        // spacer.
        click(182, 51);
        draw();
        enter("Kills");
        click(516, 133);
        draw();
        enter("Deaths");
        click(216, 51);
        draw();
        enter("Notes");
        click(260, 51);
        draw();
        assertEquals(4, set.items.size());
        assertEquals(ItemType.SPACER, set.items.get(3).type);
        click(300, 96);
        enter("Frags");
        // After typing 42, the buttons at x 751 and 689 step the value: 42 + 1 + 1 - 1 = 43.
        click(718, 95);
        enter("42");
        assertEquals(42, item(set, "Frags").value);
        click(751, 95);
        click(751, 95);
        click(689, 95);
        assertEquals(43, item(set, "Frags").value);
        assertEquals(item(set, "Frags").id, set.selectedItemId);
        // The click at (731, 179) on the Notes row leaves muted false, and the two clicks at x 776
        // delete two rows, bringing four down to two.
        click(731, 179);
        assertFalse(item(set, "Notes").muted);
        click(776, 210);
        click(776, 179);
        assertEquals(2, set.items.size());
    }

    @Test public void counterOptionsSetGradientTintSwatchAndDelete() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills", "Deaths");
        open();
        // (782, 95) opens the first counter row's options, and the draw lets the panel appear
        // before it is clicked.
        click(782, 95);
        draw();
        click(288, 132);
        assertTrue(item(set, "Kills").colorOverride);
        click(347, 132);
        assertTrue(item(set, "Kills").tintText);
        set.tintAll = true;
        // While tintAll is set, clicking the tint toggle leaves tintText true.
        click(347, 132);
        assertTrue("locked while Tint all is on", item(set, "Kills").tintText);
        click(417, 132);
        // The third swatch, at x 417, maps to Palette.SWATCHES[2].
        assertEquals(Palette.SWATCHES[2], item(set, "Kills").color);
        click(774, 132);
        assertNull(item(set, "Kills"));
    }

    @Test public void optionsPanelTogglesLineHeightAndGradients() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        open();
        click(833, 51);
        draw();
        // Seven toggles on y 87 flip seven flags: three that start on are turned off and four that
        // start off are turned on.
        for (int x : new int[] {209, 283, 352, 420, 500, 589, 772}) click(x, 87);
        assertFalse(set.visible || set.showTitle || set.showBackground);
        assertTrue(set.boldTitle && set.tintAll && set.textShadow && set.showPercentages);
        click(684, 87);
        enter("99");
        // The line-height field clamps its input to the range 10 to 40, so 99 gives 40 and 5 gives
        // 10.
        assertEquals(40, set.lineHeight);
        click(684, 87);
        enter("5");
        assertEquals(10, set.lineHeight);
        click(205, 111);
        assertEquals(Palette.GRADIENTS[1][0], set.gradientStart);
        assertEquals(Palette.GRADIENTS[1][1], set.gradientEnd);
        // Ten undos cover the seven toggles, the two height edits and the gradient pick, so the
        // set is visible again.
        for (int i = 0; i < 10; i++) service().undo();
        assertTrue(service().activeSet().visible);
    }

    @Test public void optionsPanelDuplicatesExportsImportsSavesAsTemplateAndDeletesInTwoClicks() throws Exception {
        fresh();
        set("Run", "Kills");
        open();
        click(833, 51);
        draw();
        click(203, 139);
        // Duplicating selects the copy, so the export and the save-as-template that follow act on
        // "Run copy".
        assertEquals("Run copy", service().activeSet().name);
        click(833, 51);
        draw();
        click(265, 139);
        assertEquals(service().exportActiveSet(), GuiScreen.clipboard());
        click(394, 139);
        assertEquals("Run copy", service().activeTemplate().name);
        click(80, 97);
        click(833, 51);
        draw();
        // Deleting the template takes two clicks on the same button: the first leaves it in place
        // and the second removes it.
        click(367, 139);
        assertEquals(1, config().templates.size());
        click(367, 139);
        assertTrue(config().templates.isEmpty());
        // (20, 19) returns to the sets tab before the import dialog is opened from the options
        // panel.
        click(320 - 300, 19);
        click(833, 51);
        draw();
        click(320, 139);
        assertFalse(importDialogClosed());
    }

    @Test public void deleteNeedsItsSecondClickWithinTheTime() throws Exception {
        fresh();
        set("Run");
        open();
        click(833, 51);
        draw();
        // The first click only arms the delete; after 2600 frames the arming has lapsed, so the
        // next click arms it again and only the third deletes.
        click(468, 139);
        Game.frames(2600);
        click(468, 139);
        assertEquals(1, config().sets.size());
        click(468, 139);
        assertTrue(config().sets.isEmpty());
    }

    @Test public void cascadeToggles() throws Exception {
        fresh();
        LanverexSet set = set("Run", "Kills");
        open();
        click(774, 51);
        assertTrue(set.cascade);
        withCtrl((char) 26, Keyboard.KEY_Z);
        assertFalse(service().activeSet().cascade);
    }

    @Test public void rowsAndSidebarEntriesAreDraggedIntoPlace() throws Exception {
        fresh();
        LanverexSet set = set("One", "A", "B", "C");
        set("Two");
        set("Three");
        service().selectSet(set.id);
        open();
        // Drags row A from its handle at (236, 91) down to (400, 150) through five drag events,
        // moving it to index 2; the sidebar drag that follows moves "One" to index 2 the same way.
        studio.func_73864_a(sx(236), sy(91), 0);
        for (int i = 0; i < 5; i++) studio.func_73863_a(sx(400), sy(150), 0);
        studio.func_146286_b(sx(400), sy(150), 0);
        assertEquals("A", set.items.get(2).label);
        studio.func_73864_a(sx(12), sy(97), 0);
        for (int i = 0; i < 5; i++) studio.func_73863_a(sx(80), sy(140), 0);
        studio.func_146286_b(sx(80), sy(140), 0);
        assertEquals("One", config().sets.get(2).name);
    }

    @Test public void contextMenusOnASetAndOnTheEmptySidebar() throws Exception {
        fresh();
        set("One");
        set("Two");
        open();
        // The canvas y of each set context-menu entry, in order: rename, duplicate, hide, export,
        // save as template, new set, import and delete; adding 9 hits the middle of an entry.
        int[] rows = {102, 124, 153, 175, 197, 226, 248, 277};
        rightClick(80, 97);
        click(140, rows[0] + 9);
        enter("Uno");
        assertEquals("Uno", config().sets.get(0).name);
        rightClick(80, 97);
        click(140, rows[1] + 9);
        assertEquals("Uno copy", config().sets.get(1).name);
        rightClick(80, 97);
        click(140, rows[2] + 9);
        assertFalse(config().sets.get(0).visible);
        rightClick(80, 97);
        click(140, rows[3] + 9);
        assertEquals(service().exportSet(config().sets.get(0)), GuiScreen.clipboard());
        rightClick(80, 97);
        click(140, rows[4] + 9);
        assertEquals("Uno", service().activeTemplate().name);
        // Saving as a template leaves the templates tab showing, so (43, 19) goes back to the sets
        // tab.
        click(43, 19);
        rightClick(80, 97);
        click(140, rows[5] + 9);
        enter("New");
        assertEquals(4, config().sets.size());
        rightClick(80, 97);
        click(140, rows[7] + 9);
        // Delete takes two clicks on its entry; removing "Uno" leaves "Uno copy" first and three
        // sets in all.
        click(140, rows[7] + 9);
        assertEquals(3, config().sets.size());
        assertEquals("Uno copy", config().sets.get(0).name);
        rightClick(80, 97);
        click(140, rows[6] + 9);
        assertFalse(importDialogClosed());
        rightClick(80, 400);
        // On the empty-sidebar menu, the entry 22 units below its top opens the import dialog.
        click(140, 405 + 22 + 9);
        assertFalse(importDialogClosed());
    }

    @Test public void importDialogShowsErrorsAndImportsAsSetOrTemplate() throws Exception {
        fresh();
        LanverexSet run = set("Run", "Kills");
        run.items.get(0).value = 5;
        String export = service().exportSet(run);
        open();
        click(125, 463);
        // Pressing import at (593, 279) with nothing entered shows an error, and the next edit
        // clears it.
        click(593, 279);
        draw();
        assertTrue(showsImportError());
        type("{bad");
        draw();
        assertFalse("an edit clears the error", showsImportError());
        key(Keyboard.KEY_RETURN);
        draw();
        assertTrue(showsImportError());
        assertEquals(1, config().sets.size());
        GuiScreen.func_146275_d(export);
        // Ctrl+A then Ctrl+V replaces "{bad" with the export, so the second import succeeds and
        // keeps the value 5.
        withCtrl('a', Keyboard.KEY_A);
        withCtrl('v', Keyboard.KEY_V);
        click(593, 279);
        assertEquals(2, config().sets.size());
        assertEquals(5, service().activeSet().items.get(0).value);
        assertEquals("Set imported", LanverexRuntime.toastText());
        assertTrue(importDialogClosed());
        open();
        click(116, 19);
        click(125, 463);
        GuiScreen.func_146275_d(export);
        withCtrl('v', Keyboard.KEY_V);
        key(Keyboard.KEY_RETURN);
        // Importing the same export on the templates tab makes a template, and its counter value
        // comes out as 0.
        assertEquals(0, service().activeTemplate().items.get(0).value);
    }

    @Test public void importDialogSelectsWithMouseAndShiftArrowsAndCloses() throws Exception {
        fresh();
        open();
        click(125, 463);
        String text = new String(new char[150]).replace('\0', 'x');
        type(text);
        draw();
        studio.func_73864_a(sx(262), sy(214), 0);
        // A drag over the 150 x characters selects a short run, which Ctrl+C copies and the bounds
        // then check.
        studio.func_146273_a(sx(300), sy(214), 0, 100);
        studio.func_146286_b(sx(300), sy(214), 0);
        withCtrl('c', Keyboard.KEY_C);
        int dragged = GuiScreen.clipboard().length();
        assertTrue(dragged > 5 && dragged < 40);
        key(Keyboard.KEY_HOME);
        Game.hold(KeyEvent.VK_SHIFT, true);
        try {
            // Home then Shift+Down selects from the start to the next line, which is more than 60
            // characters but less than the whole text.
            key(Keyboard.KEY_DOWN);
        } finally {
            Game.hold(KeyEvent.VK_SHIFT, false);
        }
        withCtrl('c', Keyboard.KEY_C);
        assertTrue(GuiScreen.clipboard().length() > 60 && GuiScreen.clipboard().length() < 150);
        click(538, 279);
        assertTrue(importDialogClosed());
        open();
        click(125, 463);
        // Clicking outside the dialog at (30, 30) closes it, just as the button at (538, 279)
        // does.
        click(30, 30);
        assertTrue(importDialogClosed());
    }

    @Test public void templatesCreateSetsAndShowNoValues() throws Exception {
        fresh();
        LanverexSet source = set("Run", "Kills");
        source.items.get(0).value = 3;
        service().createTemplateFromSet(source);
        open();
        click(116, 19);
        draw();
        click(751, 95);
        click(689, 95);
        // The value buttons leave a template's counter at 0.
        assertEquals(0, service().activeTemplate().items.get(0).value);
        // (801, 17) creates a set from the active template; the template context menu's third
        // entry does the same.
        click(801, 17);
        assertEquals(2, config().sets.size());
        assertEquals("Set created from template", LanverexRuntime.toastText());
        click(116, 19);
        rightClick(80, 97);
        click(140, 153 + 9);
        assertEquals(3, config().sets.size());
    }

    @Test public void ctrlZUndoesAndCtrlYRedoes() throws Exception {
        fresh();
        set("Run", "Kills");
        open();
        click(751, 95);
        withCtrl((char) 26, Keyboard.KEY_Z);
        assertEquals(0, service().activeSet().items.get(0).value);
        withCtrl((char) 25, Keyboard.KEY_Y);
        assertEquals(1, service().activeSet().items.get(0).value);
    }

    @Test public void theWheelScrollsTheRowsOrTheSidebar() throws Exception {
        fresh();
        LanverexSet set = set("Run");
        for (int i = 0; i < 20; i++) service().addItem(set, ItemType.COUNTER);
        for (int i = 0; i < 20; i++) set("Set " + i);
        service().selectSet(set.id);
        open();
        Game.pointer(sx(500), sy(300));
        draw();
        // The wheel over the rows scrolls them, so the step button at y 121 then lands on the
        // second row.
        Game.robot().mouseWheel(1);
        Game.pump();
        draw();
        click(751, 121);
        assertEquals(1, set.items.get(1).value);
        Game.pointer(sx(80), sy(300));
        draw();
        Game.robot().mouseWheel(1);
        Game.pump();
        draw();
        // After scrolling the sidebar, the row at y 100 is "Set 0" and not "Run".
        click(80, 100);
        assertEquals("Set 0", service().activeSet().name);
    }

    @Test public void xEscapeAndTheStudioKeyCloseTheStudioWithAFade() throws Exception {
        Minecraft mc = fresh();
        for (int close = 0; close < 3; close++) {
            open();
            // Each pass closes the studio another way: the X at (851, 17), Escape, or the right
            // Shift studio key.
            if (close == 0) click(851, 17);
            else key(close == 1 ? Keyboard.KEY_ESCAPE : Keyboard.KEY_RSHIFT);
            assertNull(mc.field_71462_r);
            assertNotNull(LanverexRuntime.menuExitTexture());
        }
        assertTrue(Game.config().isFile());
    }

    @Test public void hotkeysTypedIntoAFocusedFieldAreText() throws Exception {
        Minecraft mc = fresh();
        open();
        click(30, 46);
        // Key bindings count a press even while a screen is open, so this checks that the studio
        // key, the layout key and the HUD key typed into the focused search field stay text.
        mc.pressKey((char) 0, Keyboard.KEY_RSHIFT);
        mc.pressKey('l', Game.LAYOUT);
        mc.pressKey('h', Game.HUD);
        Game.ticks(1);
        assertSame(studio, mc.field_71462_r);
        assertTrue(config().hudEnabled);
    }

    @Test public void hudLayoutOpensTheEditorWithTheStudioAsParent() throws Exception {
        Minecraft mc = fresh();
        open();
        // (805, 17) opens the layout editor, and Escape there returns to this same studio
        // instance.
        click(805, 17);
        assertTrue(mc.field_71462_r instanceof HudLayoutScreen);
        ((HudLayoutScreen) mc.field_71462_r).func_73869_a((char) 0, Keyboard.KEY_ESCAPE);
        assertSame(studio, mc.field_71462_r);
    }
}
