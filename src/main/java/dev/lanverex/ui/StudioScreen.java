/*
 * Draws and drives a full-screen editor for counter sets and templates: a sidebar lists the
 * documents of the current tab with search, drag reordering, a visibility dot and right-click
 * menus, and the main area shows a header, a toolbar, a collapsible options panel and one row per
 * counter, label or spacer. Every draw method rebuilds per-frame geometry (the rows list, the
 * quick-add rectangle, the animated y maps) that the click handlers read on the next click, so hit
 * tests always use the layout from the last frame. Changes to a document go through the service,
 * usually with checkpoint() before the mutation and save() after it. An import dialog with a
 * wrapped multi-line text area sits on top as a modal that fades in and out, and while it is
 * visible it takes all input.
 */
package dev.lanverex.ui;

import dev.lanverex.LanverexMod;
import dev.lanverex.LanverexRuntime;
import dev.lanverex.LanverexService;
import dev.lanverex.model.ColorMath;
import dev.lanverex.model.ItemType;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * All drawing and hit testing use canvas units: the raw mouse position is divided by uiScale and
 * then offset by WINDOW_X and WINDOW_Y. Click handlers repeat the drawn geometry as literal
 * numbers instead of sharing it, so any layout number changed in a draw method needs the same
 * change in the matching click method.
 */
public final class StudioScreen extends GuiScreen {
   /**
    * Logical size the layout needs; a smaller window lowers uiScale below 1 instead of cramping
    * the layout.
    */
   private static final int MIN_WIDTH = 920;
   private static final int MIN_HEIGHT = 500;
   /**
    * Sidebar width, which is also the x where the main area starts and the split the mouse wheel
    * uses to pick which list scrolls.
    */
   private static final int SIDEBAR = 160;
   private static final int HEADER = 34;
   private static final int TOOLBAR = 34;
   /**
    * Full height of the options panel once its eased opening has finished; rows start below
    * whatever part of it is showing.
    */
   private static final int SET_OPTIONS_HEIGHT = 90;
   /**
    * Canvas origin inside the viewport: drawing translates by these offsets and mouse handlers
    * subtract them.
    */
   private static final int WINDOW_X = 24;
   private static final int WINDOW_Y = 18;
   private static final int CONTEXT_WIDTH = 120;
   /**
    * Y of the first sidebar row, also the top of the area where a right-click opens the sidebar
    * menu.
    */
   private static final int SIDEBAR_LIST_TOP = 85;
   /**
    * Key under which the quick-add row's animated y is kept in rowY next to the item ids, so that
    * row slides with the others.
    */
   private static final String QUICK_ADD_ROW_ID = "__quick_add__";
   private static final int IMPORT_WIDTH = 390;
   private static final int IMPORT_HEIGHT = 118;
   /**
    * Scale for import text: widths measured at full size are multiplied by it to place text, and
    * mouse offsets are divided by it to find characters.
    */
   private static final float IMPORT_TEXT_SCALE = 0.78F;
   /**
    * Extra vertical space added below each divider in the document context menu;
    * documentContextRowY adds it once per divider passed.
    */
   private static final int CONTEXT_DIVIDER_GAP = 7;
   private final LanverexService service = LanverexRuntime.service();
   /**
    * Animated top of each item row by item id, eased toward its target each frame; cleared on a
    * document switch so new rows start at their targets.
    */
   private final Map<String, Float> rowY = new HashMap<>();
   /**
    * Animated top of each sidebar row by set id; clickSetList reads it so clicks land on the row
    * where it is currently drawn.
    */
   private final Map<String, Float> setRowY = new HashMap<>();
   /**
    * Hover progress from 0 to 1 per item id, blending each card's fill color.
    */
   private final Map<String, Float> hover = new HashMap<>();
   /**
    * Item rows laid out in the last frame, without the row being dragged; clickRow and
    * ensurePendingInline search it.
    */
   private final List<StudioScreen.Row> rows = new ArrayList<>();
   private GuiTextField search;
   private GuiTextField inline;
   private GuiTextField importField;
   /**
    * Chooses the library every document helper reads: templates when true, sets when false.
    */
   private boolean templatesTab;
   /**
    * importDialog marks the dialog as open; importClosing marks the fade-out, during which
    * importField is kept only so the dialog can still be drawn.
    */
   private boolean importDialog;
   private boolean importClosing;
   private boolean importSelecting;
   /**
    * Selection end recorded on mouse-down in the import text, restored as the cursor on each drag
    * event before the far end moves.
    */
   private int importSelectionAnchor;
   private float importDialogMotion;
   private boolean importAsTemplate;
   private String importError;
   private final List<StudioScreen.ImportLine> importLines = new ArrayList<>();
   /**
    * Text that importLines was last built from; setting it to null forces the next
    * rebuildImportLines to wrap again.
    */
   private String importWrappedValue;
   /**
    * Index of the first of the four wrapped lines shown in the import text area.
    */
   private int importFirstLine;
   /**
    * editTarget says which value the inline field edits; an editingItemId without an inline field
    * marks an edit waiting for its row to be laid out.
    */
   private StudioScreen.EditTarget editTarget;
   private String editingItemId;
   private String expandedItemId;
   /**
    * setOptions is the wanted panel state, and setOptionsMotion eases toward 1 or 0 to animate it.
    */
   private boolean setOptions;
   private float setOptionsMotion;
   /**
    * intro eases from 0 to 1 after init, and screenAlpha holds its eased value as the global
    * opacity.
    */
   private float intro;
   private float screenAlpha;
   /**
    * Two-click delete from the options panel: the first click arms it, a second click within 2500
    * ms deletes.
    */
   private boolean confirmDeleteSet;
   private long confirmDeleteUntil;
   /**
    * A context menu is open when either is set: contextSetId for a document's menu,
    * sidebarContextMenu for the empty-space menu.
    */
   private String contextSetId;
   private boolean sidebarContextMenu;
   private int contextX;
   private int contextY;
   private boolean contextDeleteConfirm;
   private long contextDeleteUntil;
   /**
    * Document whose export was just copied, and the time until which its Export label reads
    * "(Saved!)".
    */
   private String copiedDocumentId;
   private long copyFeedbackUntil;
   private long lastFrame;
   /**
    * The I-beam cursor built for the import text, the native cursor it replaced, and whether it is
    * applied; nativeCursorUnavailable stops all later attempts after one failure.
    */
   private Cursor importTextCursor;
   private Cursor previousNativeCursor;
   private boolean importTextCursorApplied;
   private boolean nativeCursorUnavailable;
   /**
    * Scale from canvas units to screen pixels, never above 1.
    */
   private float uiScale;
   private int canvasWidth;
   private int canvasHeight;
   private int viewportWidth;
   private int viewportHeight;
   private int setScroll;
   private int contentScroll;
   /**
    * Last canvas x seen by a draw or a drag, read by the wheel handler to choose between the set
    * list and the content.
    */
   private int lastMouseX;
   /**
    * Reset to null each frame; the last hover check that sets it wins, and it is drawn at the end
    * of the frame.
    */
   private String tooltip;
   /**
    * Geometry of the quick-add row from the last frame; quickAddY stays -1 when there is no active
    * document.
    */
   private int quickAddX;
   private int quickAddY;
   private int quickAddWidth;
   /**
    * Item drag state: draggingFrom is an index into set.items, -1 when idle, and draggingTo is the
    * insertion index in the list with the dragged item removed.
    */
   private int draggingFrom;
   private int draggingTo;
   private int dragGrabOffset;
   /**
    * Set drag state with the same meaning as the item drag, indexed into the full library list
    * rather than the filtered one.
    */
   private int setDraggingFrom;
   private int setDraggingTo;
   private int setDragGrabOffset;

   /**
    * Sets the sentinels: -1 means no drag and no quick-add row, and NONE means no inline edit.
    */
   public StudioScreen() {
      this.editTarget = StudioScreen.EditTarget.NONE;
      this.screenAlpha = 1.0F;
      this.quickAddX = -1;
      this.quickAddY = -1;
      this.draggingFrom = -1;
      this.draggingTo = -1;
      this.setDraggingFrom = -1;
      this.setDraggingTo = -1;
   }

   /**
    * Computes scale and layout from the current window size, builds the search field and restarts
    * the intro animation.
    */
   public void func_73866_w_() {
      Keyboard.enableRepeatEvents(true);
      // The scale shrinks the canvas to fit but never enlarges it. Example: 690 × 500 gives 0.75, a
      // logical viewport of 920 × 667, and a canvas of 872 × 631.
      this.uiScale = Math.min(1.0F, Math.min(this.field_146294_l / (float)MIN_WIDTH, this.field_146295_m / (float)MIN_HEIGHT));
      // Logical viewport in canvas units; the canvas leaves a margin of twice WINDOW_X
      // horizontally (48) and twice WINDOW_Y vertically (36).
      this.viewportWidth = Math.round(this.field_146294_l / this.uiScale);
      this.viewportHeight = Math.round(this.field_146295_m / this.uiScale);
      this.canvasWidth = this.viewportWidth - 48;
      this.canvasHeight = this.viewportHeight - 36;
      // Search field at the sidebar's top, 138 wide and limited to 80 characters.
      this.search = this.field(0, 11, 37, 138, 18, 80);
      this.intro = 0.0F;
      // Resetting the frame clock keeps the first delta small; delta() would also cap it at 0.05
      // s.
      this.lastFrame = System.nanoTime();
   }

   /**
    * Forwards the per-tick update to the search field and to the inline and import fields, which
    * are null whenever they are closed.
    */
   public void func_73876_c() {
      this.search.func_146178_a();
      if (this.inline != null) {
         this.inline.func_146178_a();
      }

      if (this.importField != null) {
         this.importField.func_146178_a();
      }
   }

   /**
    * Draws one frame and advances the animations by real elapsed time, so their speed does not
    * depend on frame rate.
    */
   public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
      float delta = this.delta();
      // Mouse position in canvas units; for example, at uiScale 0.75 a screen x of 300 becomes 400
      // - 24 = 376.
      int lx = Math.round(mouseX / this.uiScale) - WINDOW_X;
      int ly = Math.round(mouseY / this.uiScale) - WINDOW_Y;
      this.lastMouseX = lx;
      this.tooltip = null;
      // With speed 18 and a 1/60 s frame, approach covers 30% of the remaining distance each
      // frame; the import dialog closes faster (28) than it opens (24).
      this.intro = approach(this.intro, 1.0F, 18.0F, delta);
      this.setOptionsMotion = approach(this.setOptionsMotion, this.setOptions ? 1.0F : 0.0F, 19.0F, delta);
      this.importDialogMotion = approach(this.importDialogMotion, this.importDialog ? 1.0F : 0.0F, this.importDialog ? 24.0F : 28.0F, delta);
      // Once the fade-out is nearly finished, the import field and its wrapped lines are dropped.
      if (!this.importDialog && this.importClosing && this.importDialogMotion < 0.02F) {
         this.finishImportClose();
      }

      boolean modalVisible = this.isImportModalVisible();
      // While the modal shows, the layers below get Integer.MIN_VALUE as the mouse, so no hover
      // highlight or tooltip triggers behind the dialog.
      int inputX = modalVisible ? Integer.MIN_VALUE : lx;
      int inputY = modalVisible ? Integer.MIN_VALUE : ly;
      float eased = ease(this.intro);
      this.screenAlpha = eased;
      // The armed delete in the options panel expires on its own after its 2500 ms window.
      if (this.confirmDeleteSet && System.currentTimeMillis() > this.confirmDeleteUntil) {
         this.confirmDeleteSet = false;
      }

      // Layers drawn in order: dimmed backdrop, shadow, canvas, then sidebar and main inside the
      // translated canvas.
      Draw.setOpacity(eased);
      GlStateManager.func_179094_E();
      GlStateManager.func_179152_a(this.uiScale, this.uiScale, 1.0F);
      Draw.rounded(0.0F, 0.0F, this.viewportWidth, this.viewportHeight, 0.0F, 0x9a07090d);
      Draw.rounded(27.0F, 22.0F, WINDOW_X + this.canvasWidth + 3, WINDOW_Y + this.canvasHeight + 4, 10.0F, 0x72000000);
      Draw.rounded(WINDOW_X, WINDOW_Y, WINDOW_X + this.canvasWidth, WINDOW_Y + this.canvasHeight, 9.0F, 0xff0b0d11);
      GlStateManager.func_179109_b(WINDOW_X, WINDOW_Y, 0.0F);
      GlStateManager.func_179094_E();
      // During the intro the sidebar slides in from up to 22 units left and the main area from 8
      // units down, both reaching zero as eased reaches 1.
      GlStateManager.func_179109_b(-22.0F * (1.0F - eased), 0.0F, 0.0F);
      this.drawSidebar(inputX, inputY, delta);
      GlStateManager.func_179121_F();
      GlStateManager.func_179094_E();
      GlStateManager.func_179109_b(0.0F, 8.0F * (1.0F - eased), 0.0F);
      this.drawMain(inputX, inputY, delta);
      GlStateManager.func_179121_F();
      // The context menu is skipped under the modal, and the import dialog draws after it so it
      // covers everything.
      if (!modalVisible) {
         this.drawSetContextMenu(lx, ly);
      }

      this.drawImportDialog(lx, ly);
      // The tooltip is suppressed while a menu or the modal is open, so it never lies over them.
      if (this.tooltip != null && !this.hasContextMenu() && !modalVisible) {
         this.drawTooltip(lx, ly, this.tooltip);
      }

      GlStateManager.func_179121_F();
      Draw.setOpacity(1.0F);
      super.func_73863_a(mouseX, mouseY, partialTicks);
   }

   /**
    * Draws the tabs, search, the scrolling set list with drag preview and the New and Import
    * buttons.
    */
   private void drawSidebar(int mouseX, int mouseY, float delta) {
      // The second rectangle squares off the right side of the rounded sidebar so only its left
      // corners stay round.
      Draw.rounded(0.0F, 0.0F, SIDEBAR, this.canvasHeight, 9.0F, 0xff11141a);
      Draw.rounded(151.0F, 0.0F, SIDEBAR, this.canvasHeight, 0.0F, 0xff11141a);
      Draw.line(159.0F, 0.0F, 159.0F, this.canvasHeight, 1.0F, 0xff2b3340);
      this.tabButton(9, 9, 68, "Sets", !this.templatesTab, mouseX, mouseY);
      this.tabButton(82, 9, 69, "Templates", this.templatesTab, mouseX, mouseY);
      this.drawField(this.search, this.templatesTab ? "Search templates" : "Search sets", true);
      Draw.text(this.field_146289_q, this.templatesTab ? "TEMPLATES" : "SETS", 11.0F, 67.0F, Palette.TEXT_FAINT);
      List<LanverexSet> shown = this.filteredDocuments();
      List<LanverexSet> stored = this.documentLibrary();
      int top = SIDEBAR_LIST_TOP;
      int bottom = this.canvasHeight - 38;
      int listHeight = bottom - top;
      // Each set row takes 29 units (25 tall plus 4 of gap); the scroll clamp here also settles
      // any overscroll left by the wheel handler.
      int contentHeight = shown.size() * 29;
      int maxScroll = Math.max(0, contentHeight - listHeight);
      this.setScroll = clamp(this.setScroll, 0, maxScroll);
      List<LanverexSet> drawn = new ArrayList<>(shown);
      LanverexSet draggedSet = null;
      // The drag preview runs only without a search filter, because setDraggingFrom indexes the
      // full library; the dragged set is taken out and put back at the insertion point so the rows
      // around it shift.
      if (this.setDraggingFrom >= 0 && this.search.func_146179_b().trim().isEmpty() && this.setDraggingFrom < stored.size()) {
         draggedSet = stored.get(this.setDraggingFrom);
         drawn.remove(draggedSet);
         this.setDraggingTo = this.setInsertionForMouse(drawn, mouseY, SIDEBAR_LIST_TOP);
         drawn.add(clamp(this.setDraggingTo, 0, drawn.size()), draggedSet);
      }

      // Unlike the draw calls, the scissor rectangle gets WINDOW_Y added and is multiplied by
      // uiScale, so it is given in screen space instead of canvas space.
      Draw.scissor(29.0F * this.uiScale, (WINDOW_Y + top) * this.uiScale, 150.0F * this.uiScale, listHeight * this.uiScale);
      LanverexSet floatingSet = null;
      int index = 0;

      for(int y = top - this.setScroll; index < drawn.size(); y += 29) {
         LanverexSet set = drawn.get(index);
         // A row seen for the first time starts at its target; while dragging, rows move faster
         // (25) so they settle before the mouse moves on.
         float animated = approach(this.setRowY.containsKey(set.id) ? this.setRowY.get(set.id) : y, y, this.setDraggingFrom >= 0 ? 25.0F : 18.0F, delta);
         this.setRowY.put(set.id, animated);
         int rowTop = Math.round(animated);
         // The dragged set is only remembered here and drawn after the loop so it lies above the
         // other rows.
         if (set == draggedSet) {
            floatingSet = set;
         } else if (rowTop + 25 >= top && rowTop <= bottom) {
            boolean active = set.id.equals(this.activeDocumentId());
            if (active) {
               Draw.rounded(6.0F, rowTop, 154.0F, rowTop + 25, 5.0F, 0xff252c37);
               Draw.rounded(6.0F, rowTop + 5, 8.0F, rowTop + 20, 1.0F, 0xff8b5cf6);
            } else if (inside(mouseX, mouseY, 6, rowTop, 148, 25)) {
               Draw.rounded(6.0F, rowTop, 154.0F, rowTop + 25, 5.0F, 0xff1b2028);
            }

            // The grip highlights when the mouse is over the left 18 units, the same zone
            // clickSetList treats as a drag handle.
            this.grip(11, rowTop + 8, inside(mouseX, mouseY, 6, rowTop, 18, 25));
            Draw.text(this.field_146289_q, Draw.trim(this.field_146289_q, set.name, 91), 24.0F, rowTop + 9, active ? Palette.TEXT : Palette.TEXT_SOFT);
            if (this.templatesTab) {
               Draw.rounded(139.0F, rowTop + 6, 152.0F, rowTop + 19, 4.0F, 0xff343d4a);
               Draw.centered(this.field_146289_q, "T", 145.5F, rowTop + 9, Palette.TEXT_SOFT);
            } else {
               Draw.rounded(143.0F, rowTop + 10, 149.0F, rowTop + 16, 3.0F, set.visible ? 0xff58d6ae : 0xff566171);
               // The dot's tooltip area matches the hit box clickSetList uses to toggle
               // visibility.
               if (inside(mouseX, mouseY, 137, rowTop + 4, 17, 18)) {
                  this.tooltip = set.visible ? "Shown on the HUD" : "Hidden from the HUD";
               }
            }
         }

         ++index;
      }

      if (floatingSet != null) {
         // The floating row follows the mouse minus the offset where it was grabbed, kept within
         // the list bounds.
         int floatingTop = clamp(mouseY - this.setDragGrabOffset, top, bottom - 25);
         Draw.rounded(8.0F, floatingTop + 3, 156.0F, floatingTop + 28, 5.0F, 0x66000000);
         Draw.rounded(6.0F, floatingTop, 154.0F, floatingTop + 25, 5.0F, 0xff2a323e);
         this.grip(11, floatingTop + 8, true);
         Draw.text(this.field_146289_q, Draw.trim(this.field_146289_q, floatingSet.name, 91), 24.0F, floatingTop + 9, Palette.TEXT);
         if (this.templatesTab) {
            Draw.rounded(139.0F, floatingTop + 6, 152.0F, floatingTop + 19, 4.0F, 0xff343d4a);
            Draw.centered(this.field_146289_q, "T", 145.5F, floatingTop + 9, Palette.TEXT_SOFT);
         } else {
            Draw.rounded(143.0F, floatingTop + 10, 149.0F, floatingTop + 16, 3.0F, floatingSet.visible ? 0xff58d6ae : 0xff566171);
         }
      }

      Draw.endScissor();
      Draw.line(0.0F, this.canvasHeight - 35, SIDEBAR, this.canvasHeight - 35, 1.0F, 0xff2b3340);
      this.button(9, this.canvasHeight - 28, 86, 20, "+  New", mouseX, mouseY, true, false);
      this.button(100, this.canvasHeight - 28, 51, 20, "Import", mouseX, mouseY, false, false);
   }

   /**
    * Draws the main area from top to bottom and then the inline editor, which has to come last to
    * sit above the rows.
    */
   private void drawMain(int mouseX, int mouseY, float delta) {
      this.drawHeader(mouseX, mouseY);
      this.drawToolbar(mouseX, mouseY);
      // Rows start below the eased options panel plus an 8-unit gap.
      int optionsHeight = Math.round(SET_OPTIONS_HEIGHT * ease(this.setOptionsMotion));
      if (optionsHeight > 0) {
         this.drawSetOptions(mouseX, mouseY, optionsHeight);
      }

      this.drawRows(mouseX, mouseY, delta, HEADER + TOOLBAR + optionsHeight + 8);
      // Runs after drawRows because a pending field needs this frame's row geometry to be placed.
      this.ensurePendingInline();
      this.drawInlineField();
   }

   /**
    * Draws the document title, the tab-specific action button and the close button.
    */
   private void drawHeader(int mouseX, int mouseY) {
      LanverexSet set = this.activeDocument();
      // Three fills make a header with only the top-right corner rounded: the second squares
      // everything except the right 9 units, the third squares everything below y 9.
      Draw.rounded(SIDEBAR, 0.0F, this.canvasWidth, HEADER, 9.0F, 0xff0f1217);
      Draw.rounded(SIDEBAR, 0.0F, this.canvasWidth - 9, HEADER, 0.0F, 0xff0f1217);
      Draw.rounded(SIDEBAR, 9.0F, this.canvasWidth, HEADER, 0.0F, 0xff0f1217);
      Draw.line(SIDEBAR, 33.0F, this.canvasWidth, 33.0F, 1.0F, 0xff2b3340);
      // The title is hidden while the set name is being edited, because the inline field sits in
      // its place.
      if (set != null && this.editTarget != StudioScreen.EditTarget.SET_NAME) {
         String title = Draw.trim(this.field_146289_q, set.name, 250);
         Draw.centered(this.field_146289_q, title, SIDEBAR + (this.canvasWidth - SIDEBAR) / 2.0F, 13.0F, Palette.TEXT);
         // The hover box is the centered title width plus 5 units each side, the same area
         // clickSetTitle uses.
         if (inside(mouseX, mouseY, Math.round(SIDEBAR + (this.canvasWidth - SIDEBAR) / 2.0F - this.field_146289_q.func_78256_a(title) / 2.0F) - 5, 6, this.field_146289_q.func_78256_a(title) + 10, 21)) {
            this.tooltip = this.templatesTab ? "Click the template name to edit it" : "Click the set name to edit it";
         }
      }

      if (this.templatesTab) {
         Draw.rounded(171.0F, 9.0F, 226.0F, 25.0F, 4.0F, 0xff242b35);
         Draw.centered(this.field_146289_q, "TEMPLATE", 198.5F, 13.0F, Palette.TEXT_FAINT);
         if (set == null) {
            // Without an active template, "Create set" is drawn disabled and the click handler
            // checks for null as well.
            this.buttonDisabled(this.canvasWidth - 105, 7, 68, 20, "Create set");
         } else {
            this.button(this.canvasWidth - 105, 7, 68, 20, "Create set", mouseX, mouseY, true, false);
         }
      } else {
         this.button(this.canvasWidth - 96, 7, 59, 20, "HUD layout", mouseX, mouseY, false, false);
      }

      this.button(this.canvasWidth - 32, 7, 22, 20, "X", mouseX, mouseY, false, true);
   }

   /**
    * Draws the add buttons, and with an active document also the Cascade and Options toggles;
    * without one they are drawn disabled.
    */
   private void drawToolbar(int mouseX, int mouseY) {
      LanverexSet set = this.activeDocument();
      Draw.rounded(SIDEBAR, HEADER, this.canvasWidth, HEADER + TOOLBAR, 0.0F, 0xff151920);
      Draw.line(SIDEBAR, 67.0F, this.canvasWidth, 67.0F, 1.0F, 0xff2b3340);
      int x = 172;
      int y = 41;
      // Options sits 66 units from the right edge and Cascade 59 units to its left; the click
      // handler uses the same offsets.
      int optionsX = this.canvasWidth - 66;
      if (set == null) {
         this.buttonDisabled(x, y, 20, 20, "+");
         this.buttonDisabled(x + 25, y, 38, 20, "Label");
         this.buttonDisabled(x + 68, y, 41, 20, "Space");
         this.buttonDisabled(optionsX, y, 54, 20, "Options");
      } else {
         this.button(x, y, 20, 20, "+", mouseX, mouseY, true, false);
         this.button(x + 25, y, 38, 20, "Label", mouseX, mouseY, false, false);
         this.button(x + 68, y, 41, 20, "Space", mouseX, mouseY, false, false);
         this.button(optionsX, y, 54, 20, "Options", mouseX, mouseY, this.setOptions, false);
         this.button(optionsX - 59, y, 54, 20, "Cascade", mouseX, mouseY, set.cascade, false);
         if (inside(mouseX, mouseY, optionsX - 59, y, 54, 20)) {
            this.tooltip = set.cascade ? "Cascade is on" : "Also change every counter above the active counter";
         }

      }
   }

   /**
    * Draws the options panel clipped to its current eased height, so controls appear as it grows.
    */
   private void drawSetOptions(int mouseX, int mouseY, int height) {
      LanverexSet set = this.activeDocument();
      if (set != null) {
         int top = HEADER + TOOLBAR;
         Draw.rounded(SIDEBAR, top, this.canvasWidth, top + height, 0.0F, 0xff12161c);
         // 184 is WINDOW_X plus SIDEBAR, the main area's left edge in unscaled units.
         Draw.scissor(184.0F * this.uiScale, (WINDOW_Y + top) * this.uiScale, (this.canvasWidth - SIDEBAR) * this.uiScale, height * this.uiScale);
         int x = 174;
         int row1 = top + 9;
         // Toggle positions are relative to x = 174 and match clickSetOptions exactly; moving one
         // needs the same change there.
         this.toggle(x, row1, 70, "HUD shown", set.visible, mouseX, mouseY);
         this.toggle(x + 76, row1, 67, "Show title", set.showTitle, mouseX, mouseY);
         this.toggle(x + 149, row1, 58, "Bold", set.boldTitle, mouseX, mouseY);
         this.toggle(x + 213, row1, 65, "Tint all", set.tintAll, mouseX, mouseY);
         this.toggle(x + 284, row1, 84, "Background", set.showBackground, mouseX, mouseY);
         this.toggle(x + 374, row1, 82, "Text shadow", set.textShadow, mouseX, mouseY);
         this.drawLineHeight(set, x + 462, row1, mouseX, mouseY);
         this.toggle(x + 564, row1, 69, "Percent", set.showPercentages, mouseX, mouseY);
         if (inside(mouseX, mouseY, x + 564, row1, 69, 19)) {
            this.tooltip = "Show each counter's share of the total";
         }

         int gy = top + 35;

         // Gradient swatches sit 21 units apart; one counts as selected only when both its start
         // and its end match the set.
         for(int g = 0; g < Palette.GRADIENTS.length; ++g) {
            int gx = x + g * 21;
            boolean selected = set.gradientStart == Palette.GRADIENTS[g][0] && set.gradientEnd == Palette.GRADIENTS[g][1];
            if (selected) {
               Draw.rounded(gx - 2, gy - 2, gx + 18, gy + 18, 5.0F, 0xff566171);
            }

            this.gradientPreview(gx, gy, 16, Palette.GRADIENTS[g][0], Palette.GRADIENTS[g][1]);
         }

         int row2 = top + 61;
         this.button(x, row2, 58, 20, "Duplicate", mouseX, mouseY, false, false);
         // The Export label shows "(Saved!)" for 1200 ms after an export of this document.
         boolean copied = set.id.equals(this.copiedDocumentId) && System.currentTimeMillis() < this.copyFeedbackUntil;
         this.button(x + 63, row2, 57, 20, copied ? "(Saved!)" : "Export", mouseX, mouseY, false, false);
         this.button(x + 125, row2, 42, 20, "Import", mouseX, mouseY, false, false);
         // Templates have no "Save as template" button, so Delete moves left to x + 172, as in
         // clickSetOptions.
         if (this.templatesTab) {
            this.button(x + 172, row2, 42, 20, this.confirmDeleteSet ? "Confirm" : "Delete", mouseX, mouseY, false, true);
         } else {
            this.button(x + 172, row2, 96, 20, "Save as template", mouseX, mouseY, false, false);
            this.button(x + 273, row2, 42, 20, this.confirmDeleteSet ? "Confirm" : "Delete", mouseX, mouseY, false, true);
         }

         Draw.endScissor();
      }
   }

   /**
    * Draws the line height control; its number box on the right is where beginLineHeightEdit puts
    * the inline field.
    */
   private void drawLineHeight(LanverexSet set, int x, int y, int mouseX, int mouseY) {
      boolean hovered = inside(mouseX, mouseY, x, y, 96, 19);
      Draw.rounded(x, y, x + 96, y + 19, 4.0F, hovered ? 0xff303947 : 0xff232a34);
      Draw.text(this.field_146289_q, "Line height", x + 5, y + 6, Palette.TEXT);
      Draw.rounded(x + 68, y, x + 96, y + 19, 4.0F, 0xff35404e);
      // The number is hidden while it is edited, because the inline field covers it.
      if (this.editTarget != StudioScreen.EditTarget.LINE_HEIGHT) {
         Draw.centered(this.field_146289_q, Integer.toString(set.lineHeight), x + 82, y + 6, Palette.TEXT);
      }

      if (hovered) {
         this.tooltip = "HUD line spacing, from 10 to 40";
      }

   }

   /**
    * Lays out and draws the item rows of the active document, rebuilding the rows list and the
    * quick-add position, or draws an empty state when there is none.
    */
   private void drawRows(int mouseX, int mouseY, float delta, int top) {
      LanverexSet set = this.activeDocument();
      // The empty state clears quickAddY so a click cannot reach a quick-add row that was not
      // drawn.
      if (set == null) {
         this.quickAddY = -1;
         float emptyX = SIDEBAR + (this.canvasWidth - SIDEBAR) / 2.0F;
         Draw.centered(this.field_146289_q, this.templatesTab ? "No templates yet" : "No sets yet", emptyX, top + 25, Palette.TEXT_SOFT);
         this.button(Math.round(emptyX) - 48, top + 42, 96, 21, this.templatesTab ? "Create template" : "Create set", mouseX, mouseY, true, false);
      } else {
         int bottom = this.canvasHeight - 8;
         int contentWidth = this.canvasWidth - SIDEBAR;
         // Rows are at most 580 wide, keep at least 16 units of margin each side, and are centered
         // in the content area.
         int width = Math.min(580, contentWidth - 32);
         int x = SIDEBAR + (contentWidth - width) / 2;
         List<LanverexItem> draggedOrder = new ArrayList<>(set.items);
         LanverexItem draggedItem = null;
         // During an item drag the dragged item is taken out and put back at the insertion point,
         // so the other rows animate aside.
         if (this.draggingFrom >= 0 && this.draggingFrom < set.items.size()) {
            draggedItem = set.items.get(this.draggingFrom);
            draggedOrder.remove(draggedItem);
            this.draggingTo = this.insertionForMouse(draggedOrder, mouseY, top);
            draggedOrder.add(clamp(this.draggingTo, 0, draggedOrder.size()), draggedItem);
         }

         // The initial 32 makes room for the quick-add row (27) and its 5-unit gap below the last
         // item.
         int contentHeight = 32;

         for(LanverexItem item : draggedOrder) {
            contentHeight += this.rowHeight(item) + 5;
         }

         int maxScroll = Math.max(0, contentHeight - (bottom - top));
         this.contentScroll = clamp(this.contentScroll, 0, maxScroll);
         // Rows are rebuilt every frame, so click handlers always see the latest layout.
         this.rows.clear();
         Draw.scissor(184.0F * this.uiScale, (WINDOW_Y + top) * this.uiScale, contentWidth * this.uiScale, (bottom - top) * this.uiScale);
         // fallback walks down the target tops; it also seeds the animation for rows not yet in
         // rowY.
         int fallback = top - this.contentScroll;
         StudioScreen.Row floatingRow = null;

         for(LanverexItem item : draggedOrder) {
            // The index in set.items is kept separately because positions in the reordered drawing
            // list differ during a drag.
            int sourceIndex = set.indexOf(item.id);
            int height = this.rowHeight(item);
            float animated = approach(this.rowY.containsKey(item.id) ? this.rowY.get(item.id) : fallback, fallback, this.draggingFrom >= 0 ? 25.0F : 18.0F, delta);
            this.rowY.put(item.id, animated);
            StudioScreen.Row row = new StudioScreen.Row(item, sourceIndex, x, Math.round(animated), width, height);
            // The dragged row is left out of rows, so clicks cannot hit it while it floats.
            if (item == draggedItem) {
               floatingRow = row;
            } else {
               this.rows.add(row);
               this.drawRow(set, row, mouseX, mouseY, delta, false);
            }

            fallback += height + 5;
         }

         if (draggedItem != null && floatingRow != null) {
            int draggedTop = clamp(mouseY - this.dragGrabOffset, top, bottom - floatingRow.height);
            // The floating copy is inset by 3 units each side, follows the mouse and gets a drop
            // shadow.
            StudioScreen.Row draggedRow = new StudioScreen.Row(draggedItem, this.draggingFrom, x + 3, draggedTop, width - 6, floatingRow.height);
            Draw.rounded(draggedRow.x + 3, draggedRow.y + 4, draggedRow.x + draggedRow.width + 3, draggedRow.y + draggedRow.height + 5, 7.0F, 0x66000000);
            this.drawRow(set, draggedRow, mouseX, mouseY, delta, true);
         }

         // The quick-add row eases to the slot after the last item, so it slides with the rows.
         float quickY = approach(this.rowY.containsKey(QUICK_ADD_ROW_ID) ? this.rowY.get(QUICK_ADD_ROW_ID) : fallback, fallback, this.draggingFrom >= 0 ? 25.0F : 18.0F, delta);
         this.rowY.put(QUICK_ADD_ROW_ID, quickY);
         this.quickAddX = x;
         this.quickAddY = Math.round(quickY);
         this.quickAddWidth = width;
         if (this.quickAddY + 27 >= top && this.quickAddY <= bottom) {
            this.drawQuickAddRow(x, this.quickAddY, width, mouseX, mouseY);
         }

         Draw.endScissor();
      }
   }

   /**
    * Returns the insertion index for a drag: the first row whose vertical midpoint lies below the
    * mouse. Example: top 76, heights 39 and 30, mouse y 100: the first midpoint is 95, the second
    * is 120 + 15 = 135, so the result is 1.
    */
   private int insertionForMouse(List<LanverexItem> items, int mouseY, int top) {
      int y = top - this.contentScroll;
      int index = 0;

      for(LanverexItem currentItem : items) {
         int height = this.rowHeight(currentItem);
         if (mouseY < y + height / 2) {
            return index;
         }

         ++index;
         y += height + 5;
      }

      return index;
   }

   /**
    * Same as insertionForMouse for sidebar rows, with a fixed 29-unit pitch and the midpoint taken
    * 12 units below each row's top.
    */
   private int setInsertionForMouse(List<LanverexSet> sets, int mouseY, int top) {
      int y = top - this.setScroll;

      for(int index = 0; index < sets.size(); y += 29) {
         if (mouseY < y + 12) {
            return index;
         }

         ++index;
      }

      return sets.size();
   }

   /**
    * Draws one item card with its grip and the content for its type; floating marks the dragged
    * copy, which always counts as hovered.
    */
   private void drawRow(LanverexSet set, StudioScreen.Row row, int mouseX, int mouseY, float delta, boolean floating) {
      LanverexItem item = row.item;
      boolean hovered = row.contains(mouseX, mouseY) || floating;
      // Hover progress eases toward 1 or 0 at speed 16 and sets how far the fill blends from the
      // base color toward the hover color.
      float progress = approach(this.hover.containsKey(item.id) ? this.hover.get(item.id) : 0.0F, hovered ? 1.0F : 0.0F, 16.0F, delta);
      this.hover.put(item.id, progress);
      int background = mix(floating ? 0xff252c35 : 0xff191d24, 0xff1f252d, progress);
      this.card(row.x, row.y, row.width, row.height, background);
      // Counters keep the grip 14 units down so it stays next to the header when expanded; other
      // rows center the 10-unit grip.
      this.grip(row.x + 10, row.y + (item.type == ItemType.COUNTER ? 14 : row.height / 2 - 5), hovered);
      if (!floating && inside(mouseX, mouseY, row.x + 3, row.y, 24, Math.min(35, row.height))) {
         this.tooltip = "Drag to reorder";
      }

      // Any type other than COUNTER and TEXT is drawn as a spacer.
      if (item.type == ItemType.COUNTER) {
         this.drawCounter(set, row, mouseX, mouseY);
      } else if (item.type == ItemType.TEXT) {
         this.drawLabel(row, mouseX, mouseY);
      } else {
         this.drawSpace(row, mouseX, mouseY);
      }

   }

   /**
    * Lays out a counter row from the right: Edit, then plus, value and minus. Example: x 200,
    * width 580 gives editX 742, plusX 714, valueX 676 and labelRight 652. On the templates tab
    * only Edit stays, and the name extends up to it.
    */
   private void drawCounter(LanverexSet set, StudioScreen.Row row, int mouseX, int mouseY) {
      LanverexItem item = row.item;
      int rgb = ColorMath.colorFor(set, item);
      boolean colored = set.tintAll || item.tintText;
      int editX = row.x + row.width - 38;
      int plusX = this.templatesTab ? -1 : editX - 28;
      int valueX = this.templatesTab ? editX : plusX - 38;
      int labelRight = this.templatesTab ? editX : valueX - 24;
      if (this.editTarget != StudioScreen.EditTarget.ITEM_NAME || !item.id.equals(this.editingItemId)) {
         int nameWidth = labelRight - row.x - 38;
         // ORing with 0xff000000 forces full alpha onto the RGB from ColorMath.colorFor.
         Draw.text(this.field_146289_q, Draw.ellipsize(this.field_146289_q, item.label, nameWidth), row.x + 31, row.y + 16, colored ? 0xff000000 | rgb : Palette.TEXT);
         // A tooltip with the full label shows only when the label was shortened to fit.
         if (this.field_146289_q.func_78256_a(item.label) > nameWidth && inside(mouseX, mouseY, row.x + 28, row.y + 5, nameWidth + 6, 29)) {
            this.tooltip = item.label;
         }
      }

      if (!this.templatesTab) {
         this.button(labelRight, row.y + 9, 22, 21, "-", mouseX, mouseY, false, false);
         if (this.editTarget != StudioScreen.EditTarget.VALUE || !item.id.equals(this.editingItemId)) {
            Draw.centered(this.field_146289_q, Integer.toString(item.value), valueX + 18, row.y + 16, 0xff000000 | rgb);
         }

         this.button(plusX, row.y + 9, 22, 21, "+", mouseX, mouseY, false, false);
      }

      // Edit is drawn as active while this counter is expanded.
      this.button(editX, row.y + 9, 28, 21, "Edit", mouseX, mouseY, this.expandedItemId != null && this.expandedItemId.equals(item.id), false);
      if (this.expandedItemId != null && this.expandedItemId.equals(item.id)) {
         this.drawCounterOptions(set, row, item, mouseX, mouseY);
      }

   }

   /**
    * Draws the expanded area below the 39-unit header: Gradient, Tint, color swatches and Delete.
    */
   private void drawCounterOptions(LanverexSet set, StudioScreen.Row row, LanverexItem item, int mouseX, int mouseY) {
      int top = row.y + 39;
      Draw.line(row.x + 27, top, row.x + row.width - 10, top, 1.0F, 0xff343d4a);
      // "Gradient" shows as on when no color override is set, so turning it on removes the
      // override.
      this.toggle(row.x + 31, top + 8, 62, "Gradient", !item.colorOverride, mouseX, mouseY);
      // With tintAll set on the document, the item's own Tint toggle is drawn as on but disabled.
      if (set.tintAll) {
         this.toggleDisabled(row.x + 100, top + 8, 43, "Tint", true);
         if (inside(mouseX, mouseY, row.x + 100, top + 8, 43, 19)) {
            this.tooltip = "Controlled by Tint all";
         }
      } else {
         this.toggle(row.x + 100, top + 8, 43, "Tint", item.tintText, mouseX, mouseY);
      }

      // Swatches sit 17 units apart; the one matching the item's override color gets an underline.
      for(int index = 0; index < Palette.SWATCHES.length; ++index) {
         int x = row.x + 150 + index * 17;
         Draw.rounded(x, top + 10, x + 14, top + 24, 3.0F, 0xff000000 | Palette.SWATCHES[index]);
         if (item.colorOverride && item.color == Palette.SWATCHES[index]) {
            Draw.line(x + 2, top + 27, x + 12, top + 27, 1.0F, Palette.TEXT);
         }
      }

      this.button(row.x + row.width - 54, top + 8, 44, 19, "Delete", mouseX, mouseY, false, true);
   }

   /**
    * Draws a label row: its text, a Quiet/Bright toggle and Delete; 135 units on the right are
    * kept for the buttons.
    */
   private void drawLabel(StudioScreen.Row row, int mouseX, int mouseY) {
      LanverexItem item = row.item;
      if (this.editTarget != StudioScreen.EditTarget.ITEM_NAME || !item.id.equals(this.editingItemId)) {
         Draw.text(this.field_146289_q, Draw.trim(this.field_146289_q, item.label, row.width - 135), row.x + 31, row.y + 12, item.muted ? Palette.TEXT_SOFT : Palette.TEXT);
      }

      this.button(row.x + row.width - 96, row.y + 5, 42, 20, item.muted ? "Quiet" : "Bright", mouseX, mouseY, false, false);
      this.button(row.x + row.width - 49, row.y + 5, 39, 20, "Delete", mouseX, mouseY, false, true);
   }

   /**
    * Draws a spacer row, which has only a caption, a rule and Delete.
    */
   private void drawSpace(StudioScreen.Row row, int mouseX, int mouseY) {
      Draw.text(this.field_146289_q, "Spacing", row.x + 31, row.y + 7, Palette.TEXT_FAINT);
      Draw.line(row.x + 77, row.y + 11, row.x + row.width - 55, row.y + 11, 1.0F, 0xff343d4a);
      this.button(row.x + row.width - 49, row.y + 2, 39, 18, "Delete", mouseX, mouseY, false, true);
   }

   /**
    * Draws the 27-unit quick-add row as a bordered box that brightens on hover.
    */
   private void drawQuickAddRow(int x, int y, int width, int mouseX, int mouseY) {
      boolean hovered = inside(mouseX, mouseY, x, y, width, 27);
      Draw.rounded(x, y, x + width, y + 27, 6.0F, hovered ? 0xff252c35 : 0xff1a1f26);
      Draw.rounded(x + 1, y + 1, x + width - 1, y + 26, 5.0F, 0xff12161c);
      Draw.centered(this.field_146289_q, "+  Add counter", x + width / 2.0F, y + 10, hovered ? Palette.TEXT : Palette.TEXT_FAINT);
   }

   private void drawInlineField() {
      if (this.inline != null) {
         this.drawField(this.inline, "", true);
      }
   }

   /**
    * Draws the import modal with its opacity scaled by the eased motion, and switches the native
    * cursor to the I-beam when the mouse is over the text area.
    */
   private void drawImportDialog(int mouseX, int mouseY) {
      // When the modal is hidden, any I-beam cursor still applied is put back.
      if (!this.isImportModalVisible() || this.importField == null) {
         this.setImportTextCursor(false);
      } else {
         // The dialog is centered on the canvas; clickImportDialog computes the same origin.
         int x = (this.canvasWidth - IMPORT_WIDTH) / 2;
         int y = (this.canvasHeight - IMPORT_HEIGHT) / 2;
         float motion = ease(this.importDialogMotion);
         Draw.setOpacity(this.screenAlpha * motion);
         Draw.rounded(0.0F, 0.0F, this.canvasWidth, this.canvasHeight, 0.0F, 0x7606090d);
         Draw.rounded(x + 3, y + 4, x + IMPORT_WIDTH + 3, y + IMPORT_HEIGHT + 4, 8.0F, 0x72000000);
         Draw.rounded(x, y, x + IMPORT_WIDTH, y + IMPORT_HEIGHT, 7.0F, 0xff2b3340);
         Draw.rounded(x + 1, y + 1, x + IMPORT_WIDTH - 1, y + IMPORT_HEIGHT - 1, 6.0F, 0xff171c23);
         Draw.text(this.field_146289_q, this.importAsTemplate ? "Import template" : "Import set", x + 14, y + 11, Palette.TEXT);
         this.drawImportTextArea(mouseX, mouseY);
         if (this.importError != null) {
            Draw.text(this.field_146289_q, Draw.ellipsize(this.field_146289_q, this.importError, 360), x + 15, y + 78, -22859);
         }

         int buttonX = x + IMPORT_WIDTH - 62;
         this.button(buttonX - 55, y + 89, 49, 19, "Cancel", mouseX, mouseY, false, false);
         // Import is disabled while the text is blank; submitImport also rejects it and sets an
         // error.
         if (this.importField.func_146179_b().trim().isEmpty()) {
            this.buttonDisabled(buttonX, y + 89, 48, 19, "Import");
         } else {
            this.button(buttonX, y + 89, 48, 19, "Import", mouseX, mouseY, true, false);
         }

         Draw.setOpacity(this.screenAlpha);
         // The I-beam appears only while the dialog is open, not during the fade-out.
         boolean inputHovered = this.importDialog && inside(mouseX, mouseY, this.importField.field_146209_f, this.importField.field_146210_g, this.importField.func_146200_o(), 48);
         this.setImportTextCursor(inputHovered);
      }
   }

   /**
    * Draws the four-line text area with wrapping, selection highlight and a blinking caret,
    * scrolled so the cursor line is visible.
    */
   private void drawImportTextArea(int mouseX, int mouseY) {
      int x = this.importField.field_146209_f;
      int y = this.importField.field_146210_g;
      int width = this.importField.func_146200_o();
      boolean hovered = inside(mouseX, mouseY, x, y, width, 48);
      int border = this.importField.func_146206_l() ? 0xff8b5cf6 : (hovered ? 0xff536174 : 0xff384252);
      Draw.rounded(x, y, x + width, y + 48, 4.0F, border);
      Draw.rounded(x + 1, y + 1, x + width - 1, y + 47, 3.0F, 0xff0f1217);
      this.rebuildImportLines();
      int cursorLine = this.importCursorLine();
      this.importFirstLine = clamp(cursorLine - 3, 0, Math.max(0, this.importLines.size() - 4));
      Draw.scissor((WINDOW_X + x + 2) * this.uiScale, (WINDOW_Y + y + 2) * this.uiScale, (width - 4) * this.uiScale, 44.0F * this.uiScale);
      if (this.importField.func_146179_b().isEmpty()) {
         this.drawImportScaledText("Paste JSON", x + 7, y + 6, Palette.TEXT_FAINT);
      } else {
         // Selection bounds come from the field's two selection ends, ordered so highlighting
         // works in either drag direction.
         int selectionStart = Math.min(this.importField.func_146198_h(), this.importField.func_146186_n());
         int selectionEnd = Math.max(this.importField.func_146198_h(), this.importField.func_146186_n());

         for(int index = this.importFirstLine; index < Math.min(this.importLines.size(), this.importFirstLine + 4); ++index) {
            StudioScreen.ImportLine line = this.importLines.get(index);
            int lineY = y + 6 + (index - this.importFirstLine) * 10;
            // Each line highlights only the part of the selection inside its own [start, end)
            // range.
            int highlightStart = Math.max(selectionStart, line.start);
            int highlightEnd = Math.min(selectionEnd, line.end);
            if (highlightStart < highlightEnd) {
               Draw.rounded(this.importTextX(line, highlightStart, x + 7), lineY - 1, this.importTextX(line, highlightEnd, x + 7), lineY + 8, 1.0F, 0xa05d4bc2);
            }

            this.drawImportScaledText(line.text, x + 7, lineY, Palette.TEXT);
         }
      }

      // The caret blinks with a 450 ms phase and shows only when the field has focus and nothing
      // is selected.
      if (!this.importField.func_146179_b().isEmpty() && this.importField.func_146206_l() && this.importField.func_146198_h() == this.importField.func_146186_n() && System.currentTimeMillis() / 450L % 2L == 0L) {
         StudioScreen.ImportLine caretLine = this.importLines.get(cursorLine);
         int caret = clamp(this.importField.func_146198_h(), caretLine.start, caretLine.end);
         // The caret is kept 6 units inside the right edge so it never draws past the frame.
         int caretX = Math.min(x + width - 6, this.importTextX(caretLine, caret, x + 7));
         int caretY = y + 6 + (cursorLine - this.importFirstLine) * 10;
         Draw.line(caretX, caretY, caretX, caretY + 8, 1.0F, Palette.TEXT);
      }

      Draw.endScissor();
   }

   /**
    * Maps a text position to an x by measuring the line's prefix at full size and scaling it; a
    * 100-unit prefix lands 78 units right of left.
    */
   private int importTextX(StudioScreen.ImportLine line, int position, int left) {
      int clamped = clamp(position, line.start, line.end);
      String prefix = this.importField.func_146179_b().substring(line.start, clamped);
      return left + Math.round(this.field_146289_q.func_78256_a(prefix) * IMPORT_TEXT_SCALE);
   }

   /**
    * Draws text at IMPORT_TEXT_SCALE by scaling the matrix around the text origin, then restores
    * the matrix.
    */
   private void drawImportScaledText(String text, int x, int y, int color) {
      GlStateManager.func_179094_E();
      GlStateManager.func_179109_b(x, y, 0.0F);
      GlStateManager.func_179152_a(IMPORT_TEXT_SCALE, IMPORT_TEXT_SCALE, 1.0F);
      Draw.text(this.field_146289_q, text, 0.0F, 0.0F, color);
      GlStateManager.func_179121_F();
   }

   // Splits the import text at newlines and wraps each part to the scaled field width.
   private void rebuildImportLines() {
      // Rebuilds only when the text differs from the last wrapped value, so calling this every
      // frame costs little.
      String value = this.importField == null ? "" : this.importField.func_146179_b();
      if (!value.equals(this.importWrappedValue)) {
         this.importWrappedValue = value;
         this.importLines.clear();
         if (value.isEmpty()) {
            // Empty text gives one empty line, so cursor lookups always find a line at index 0.
            this.importLines.add(new StudioScreen.ImportLine(0, 0, ""));
         } else {
            // The wrap width is in unscaled font units: for a field 362 wide, (362 - 14) / 0.78 is
            // about 446.
            int wrapWidth = Math.max(1, Math.round(((this.importField.func_146200_o() - 14) / IMPORT_TEXT_SCALE)));
            int startPosition = 0;

            while(startPosition < value.length()) {
               int lineBreak = value.indexOf('\n', startPosition);
               int lineEnd = lineBreak < 0 ? value.length() : lineBreak;
               // An empty paragraph between two newlines still gets its own empty line.
               if (startPosition == lineEnd) {
                  this.importLines.add(new StudioScreen.ImportLine(startPosition, startPosition, ""));
               }

               while(startPosition < lineEnd) {
                  String remaining = value.substring(startPosition, lineEnd);
                  String visible = this.field_146289_q.func_78269_a(remaining, wrapWidth);
                  // When not even one character fits, one character is taken anyway so the loop
                  // keeps advancing.
                  if (visible.isEmpty()) {
                     visible = remaining.substring(0, 1);
                  }

                  this.importLines.add(new StudioScreen.ImportLine(startPosition, startPosition + visible.length(), visible));
                  startPosition += visible.length();
               }

               if (lineBreak < 0) {
                  break;
               }

               // Skipping past the newline leaves it outside every line's [start, end) range.
               startPosition = lineBreak + 1;
            }

            // A last fallback so importLines is never empty for the lookups that follow.
            if (this.importLines.isEmpty()) {
               this.importLines.add(new StudioScreen.ImportLine(0, 0, ""));
            }

         }
      }
   }

   private int importCursorLine() {
      int cursor = this.importField == null ? 0 : this.importField.func_146186_n();
      int result = 0;

      for(int index = 0; index < this.importLines.size(); ++index) {
         StudioScreen.ImportLine line = this.importLines.get(index);
         if (cursor >= line.start && cursor <= line.end) {
            result = index;
         }

         if (line.start > cursor) {
            break;
         }
      }

      return result;
   }

   /**
    * Maps an unscaled x offset to a text position by rounding to the nearest character boundary.
    * Example: with "a" 6 wide and "ab" 12 wide, x 4 passes the midpoint 3 but not 9, so it returns
    * start + 1.
    */
   private int importPositionForX(StudioScreen.ImportLine line, float x) {
      if (x <= 0.0F) {
         return line.start;
      } else {
         int previous = 0;

         for(int index = 1; index <= line.text.length(); ++index) {
            int current = this.field_146289_q.func_78256_a(line.text.substring(0, index));
            if (x < (previous + current) / 2.0F) {
               return line.start + index - 1;
            }

            previous = current;
         }

         return line.end;
      }
   }

   /**
    * Moves the import cursor one wrapped line up or down while keeping its horizontal offset; the
    * top and bottom lines clamp.
    */
   private void moveImportCursorVertically(int direction) {
      this.rebuildImportLines();
      int currentLine = this.importCursorLine();
      int nextLine = clamp(currentLine + direction, 0, this.importLines.size() - 1);
      StudioScreen.ImportLine current = this.importLines.get(currentLine);
      int cursor = clamp(this.importField.func_146186_n(), current.start, current.end);
      // The offset is measured unscaled, the same unit importPositionForX expects.
      int offsetX = this.field_146289_q.func_78256_a(this.importField.func_146179_b().substring(current.start, cursor));
      int target = this.importPositionForX(this.importLines.get(nextLine), offsetX);
      // When func_146272_n is true, func_146199_i moves only the selection's far end, as the drag
      // code relies on; otherwise func_146190_e places the cursor.
      if (this.func_146272_n()) {
         this.importField.func_146199_i(target);
      } else {
         this.importField.func_146190_e(target);
      }

   }

   /**
    * Commits any inline edit and closes menus first, then builds a new focused import field;
    * toTemplate decides which library the import goes to.
    */
   private void openImportDialog(boolean toTemplate) {
      this.finishEdit();
      this.closeSetContextMenu();
      this.importDialog = true;
      this.importClosing = false;
      this.importSelecting = false;
      this.importAsTemplate = toTemplate;
      this.importError = null;
      // The field is 362 wide (IMPORT_WIDTH minus 14 each side) with a 262144-character limit,
      // enough for pasted layout JSON.
      this.importField = this.field(30, (this.canvasWidth - IMPORT_WIDTH) / 2 + 14, (this.canvasHeight - IMPORT_HEIGHT) / 2 + 27, 362, 48, 262144);
      this.importField.func_146195_b(true);
      // Clearing the wrap marker forces the new field's text to be wrapped on first draw.
      this.importWrappedValue = null;
   }

   /**
    * Only starts the fade-out: the field stays for drawing until the render loop calls
    * finishImportClose.
    */
   private void closeImportDialog() {
      if (this.importField != null) {
         this.importDialog = false;
         this.importClosing = true;
         this.importSelecting = false;
         this.importField.func_146195_b(false);
         this.setImportTextCursor(false);
      }
   }

   private void finishImportClose() {
      this.importClosing = false;
      this.importDialogMotion = 0.0F;
      this.importField = null;
      this.importWrappedValue = null;
      this.importLines.clear();
      this.importError = null;
   }

   /**
    * True while the dialog is open or still fading; mouse, keys and wheel all check it to block
    * the screen below.
    */
   private boolean isImportModalVisible() {
      return this.importField != null && (this.importDialog || this.importClosing || this.importDialogMotion > 0.01F);
   }

   /**
    * Imports the pasted text into sets or templates; on success it resets the view, closes and
    * shows a toast, and on failure it stays open with an error.
    */
   private void submitImport() {
      if (this.importField != null && !this.importField.func_146179_b().trim().isEmpty()) {
         try {
            if (this.importAsTemplate) {
               this.service.importTemplate(this.importField.func_146179_b());
            } else {
               this.service.importSet(this.importField.func_146179_b());
            }

            this.resetSetViewAfterSwitch();
            this.closeImportDialog();
            LanverexRuntime.toast(this.importAsTemplate ? "Template imported" : "Set imported");
         } catch (IllegalArgumentException e) {
            // An IllegalArgumentException shows its own message; any other exception shows the
            // generic message.
            this.importError = e.getMessage() == null ? "Invalid Tallymark layout JSON" : e.getMessage();
         } catch (Exception e) {
            this.importError = "Invalid Tallymark layout JSON";
         }

      } else {
         this.importError = "Paste layout JSON first";
      }
   }

   /**
    * A click outside the dialog closes it; inside the text area it places or extends the selection
    * and starts drag selection; otherwise it checks Cancel and Import.
    */
   private void clickImportDialog(int mouseX, int mouseY, int button) {
      int x = (this.canvasWidth - IMPORT_WIDTH) / 2;
      int y = (this.canvasHeight - IMPORT_HEIGHT) / 2;
      if (!inside(mouseX, mouseY, x, y, IMPORT_WIDTH, IMPORT_HEIGHT)) {
         this.closeImportDialog();
      } else if (button == 0 && inside(mouseX, mouseY, this.importField.field_146209_f, this.importField.field_146210_g, this.importField.func_146200_o(), 48)) {
         this.importField.func_146195_b(true);
         this.rebuildImportLines();
         int target = this.importPositionAt(mouseX, mouseY);
         if (this.func_146272_n()) {
            this.importField.func_146199_i(target);
         } else {
            this.importField.func_146190_e(target);
         }

         // The anchor recorded here is restored on every drag event, so dragging selects from the
         // click point.
         this.importSelectionAnchor = this.importField.func_146198_h();
         this.importSelecting = true;
      } else {
         int buttonX = x + IMPORT_WIDTH - 62;
         if (button == 0 && inside(mouseX, mouseY, buttonX - 55, y + 89, 49, 19)) {
            this.closeImportDialog();
         } else if (button == 0 && inside(mouseX, mouseY, buttonX, y + 89, 48, 19)) {
            this.submitImport();
         }

      }
   }

   /**
    * Converts a canvas point to a text position: the row is (mouseY - top - 5) / 10, limited to
    * the four visible rows. With field top 200 and y 227 that is row 2, the third visible line.
    */
   private int importPositionAt(int mouseX, int mouseY) {
      this.rebuildImportLines();
      int relativeLine = clamp((mouseY - this.importField.field_146210_g - 5) / 10, 0, 3);
      int lineIndex = clamp(this.importFirstLine + relativeLine, 0, this.importLines.size() - 1);
      // The 7-unit text padding is removed first, then the offset is divided by the scale to get
      // unscaled font units.
      float x = (mouseX - this.importField.field_146209_f - 7) / IMPORT_TEXT_SCALE;
      return this.importPositionForX(this.importLines.get(lineIndex), x);
   }

   /**
    * Routes a click by priority: modal, inline field, context menu, tabs, header, sidebar,
    * toolbar, options panel, quick-add row, then item rows.
    */
   protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException {
      int x = Math.round(mouseX / this.uiScale) - WINDOW_X;
      int y = Math.round(mouseY / this.uiScale) - WINDOW_Y;
      // While the modal shows, all clicks go to it, and during the fade-out they are dropped.
      if (this.isImportModalVisible()) {
         if (this.importDialog) {
            this.clickImportDialog(x, y, button);
         }

      } else {
         // A click inside the inline field goes to it; any other click commits the edit and then
         // goes on to its target.
         if (this.inline != null) {
            if (inside(x, y, this.inline.field_146209_f, this.inline.field_146210_g, this.inline.func_146200_o(), 18)) {
               this.inline.func_146192_a(x, y, button);
               return;
            }

            this.finishEdit();
         }

         // A click outside an open menu closes it and goes on being handled, so one click can both
         // dismiss and act.
         if (this.hasContextMenu()) {
            if (this.clickSetContextMenu(x, y, button)) {
               return;
            }

            this.closeSetContextMenu();
         }

         if (inside(x, y, 9, 9, 68, 20)) {
            this.switchLibrary(false);
         } else if (inside(x, y, 82, 9, 69, 20)) {
            this.switchLibrary(true);
         } else {
            // The search field sees every remaining click, so it can take or lose focus.
            this.search.func_146192_a(x, y, button);
            if (inside(x, y, this.canvasWidth - 32, 7, 22, 20)) {
               this.closeToGame();
            } else if (this.templatesTab && inside(x, y, this.canvasWidth - 105, 7, 68, 20)) {
               if (this.service.createSetFromActiveTemplate() != null) {
                  this.templatesTab = false;
                  this.search.func_146180_a("");
                  this.resetSetViewAfterSwitch();
                  LanverexRuntime.toast("Set created from template");
               }

            } else if (!this.templatesTab && inside(x, y, this.canvasWidth - 96, 7, 59, 20)) {
               // The HUD layout screen gets this screen as its constructor argument.
               this.field_146297_k.func_147108_a(new HudLayoutScreen(this));
            } else if (this.clickSetTitle(x, y)) {
            } else if (inside(x, y, 9, this.canvasHeight - 28, 86, 20)) {
               LanverexSet created = this.templatesTab ? this.service.createTemplate() : this.service.createSet();
               this.resetSetViewAfterSwitch();
               this.beginSetNameEdit(created);
            } else if (inside(x, y, 100, this.canvasHeight - 28, 51, 20)) {
               this.openImportDialog(this.templatesTab);
            } else if (this.clickSetList(x, y, button)) {
            } else if (button == 1 && inside(x, y, 0, SIDEBAR_LIST_TOP, SIDEBAR, this.canvasHeight - SIDEBAR_LIST_TOP - 38)) {
               this.openSidebarContextMenu(x, y);
            } else {
               int toolbarX = 172;
               LanverexSet set = this.activeDocument();
               if (set == null) {
                  // 76 is HEADER + TOOLBAR + 8, the row top drawRows uses with the options panel
                  // collapsed.
                  if (inside(x, y, Math.round(SIDEBAR + (this.canvasWidth - SIDEBAR) / 2.0F) - 48, 76 + 42, 96, 21)) {
                     LanverexSet createdSet = this.templatesTab ? this.service.createTemplate() : this.service.createSet();
                     this.resetSetViewAfterSwitch();
                     this.beginSetNameEdit(createdSet);
                  }

               } else if (inside(x, y, toolbarX, 41, 20, 20)) {
                  // Counters and labels start a pending name edit; beginItemEdit defers the field
                  // until the new row has been laid out. Spacers need no edit.
                  this.beginItemEdit(this.service.addItem(set, ItemType.COUNTER), StudioScreen.EditTarget.ITEM_NAME);
               } else if (inside(x, y, toolbarX + 25, 41, 38, 20)) {
                  this.beginItemEdit(this.service.addItem(set, ItemType.TEXT), StudioScreen.EditTarget.ITEM_NAME);
               } else if (inside(x, y, toolbarX + 68, 41, 41, 20)) {
                  this.service.addItem(set, ItemType.SPACER);
               } else {
                  int optionsX = this.canvasWidth - 66;
                  if (inside(x, y, optionsX, 41, 54, 20)) {
                     this.setOptions = !this.setOptions;
                     this.confirmDeleteSet = false;
                  } else if (set != null && inside(x, y, optionsX - 59, 41, 54, 20)) {
                     // Toggles follow the same pattern: checkpoint() before the change, save()
                     // after it.
                     this.service.checkpoint();
                     set.cascade = !set.cascade;
                     this.service.save();
                  } else if (this.setOptions && this.clickSetOptions(x, y)) {
                  } else if (this.quickAddY >= 0 && inside(x, y, this.quickAddX, this.quickAddY, this.quickAddWidth, 27)) {
                     this.beginItemEdit(this.service.addItem(set, ItemType.COUNTER), StudioScreen.EditTarget.ITEM_NAME);
                  } else {
                     this.clickRow(x, y, button);
                  }
               }
            }
         }
      }
   }

   /**
    * Starts a title edit when the click falls within the centered title plus 5 units each side,
    * from y 5 to 28.
    */
   private boolean clickSetTitle(int mouseX, int mouseY) {
      LanverexSet set = this.activeDocument();
      if (set == null) {
         return false;
      } else {
         String title = Draw.trim(this.field_146289_q, set.name, 250);
         int left = SIDEBAR + (this.canvasWidth - SIDEBAR) / 2 - this.field_146289_q.func_78256_a(title) / 2 - 5;
         if (inside(mouseX, mouseY, left, 5, this.field_146289_q.func_78256_a(title) + 10, 23)) {
            this.beginSetNameEdit(set);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Checks the filtered list from top to bottom: right-click opens the row menu, the grip starts
    * a drag, the dot toggles visibility, and any other left click selects the document.
    */
   private boolean clickSetList(int mouseX, int mouseY, int button) {
      List<LanverexSet> shown = this.filteredDocuments();
      List<LanverexSet> stored = this.documentLibrary();

      for(int index = 0; index < shown.size(); ++index) {
         LanverexSet set = shown.get(index);
         // Uses the animated row position when known, so the hit area matches what is on screen.
         int y = this.setRowY.containsKey(set.id) ? Math.round(this.setRowY.get(set.id)) : SIDEBAR_LIST_TOP + index * 29 - this.setScroll;
         if (button == 1 && inside(mouseX, mouseY, 6, y, 148, 25)) {
            this.openSetContextMenu(set, mouseX, mouseY);
            return true;
         }

         // The grip check comes before selection because the grip lies inside the row; drags need
         // an empty search so indexOf in the full library matches the drawn order.
         if (button == 0 && inside(mouseX, mouseY, 6, y, 18, 25) && this.search.func_146179_b().trim().isEmpty()) {
            this.setDraggingFrom = stored.indexOf(set);
            this.setDraggingTo = this.setDraggingFrom;
            this.setDragGrabOffset = mouseY - y;
            return true;
         }

         // The visibility dot exists only on the sets tab.
         if (!this.templatesTab && button == 0 && inside(mouseX, mouseY, 137, y + 4, 17, 18)) {
            this.service.checkpoint();
            set.visible = !set.visible;
            this.service.save();
            return true;
         }

         if (button == 0 && inside(mouseX, mouseY, 6, y, 148, 25)) {
            if (this.templatesTab) {
               this.service.selectTemplate(set.id);
            } else {
               this.service.selectSet(set.id);
            }

            this.resetSetViewAfterSwitch();
            return true;
         }
      }

      return false;
   }

   /**
    * Opens a document menu at the click, kept 5 units inside the canvas; it starts unarmed.
    */
   private void openSetContextMenu(LanverexSet set, int mouseX, int mouseY) {
      this.sidebarContextMenu = false;
      this.contextSetId = set.id;
      int menuHeight = this.documentContextHeight();
      this.contextX = clamp(mouseX, 5, this.canvasWidth - CONTEXT_WIDTH - 5);
      this.contextY = clamp(mouseY, 5, this.canvasHeight - menuHeight - 5);
      this.contextDeleteConfirm = false;
   }

   private void openSidebarContextMenu(int mouseX, int mouseY) {
      this.contextSetId = null;
      this.sidebarContextMenu = true;
      this.contextX = clamp(mouseX, 5, this.canvasWidth - CONTEXT_WIDTH - 5);
      // 56 is the sidebar menu height (51) plus the 5-unit margin.
      this.contextY = clamp(mouseY, 5, this.canvasHeight - 56);
      this.contextDeleteConfirm = false;
   }

   /**
    * True while keys go to a text field: the import dialog, an inline editor or the focused search.
    */
   boolean isTypingText() {
      return this.isImportModalVisible() || this.inline != null || this.search.func_146206_l();
   }

   private boolean hasContextMenu() {
      return this.sidebarContextMenu || this.contextSetId != null;
   }

   private void closeSetContextMenu() {
      this.contextSetId = null;
      this.sidebarContextMenu = false;
      this.contextDeleteConfirm = false;
   }

   /**
    * Draws whichever menu is open; a document menu closes itself when its document no longer
    * exists.
    */
   private void drawSetContextMenu(int mouseX, int mouseY) {
      if (this.hasContextMenu()) {
         if (this.sidebarContextMenu) {
            int height = 51;
            Draw.rounded(this.contextX + 2, this.contextY + 3, this.contextX + CONTEXT_WIDTH + 2, this.contextY + height + 3, 6.0F, 0x66000000);
            Draw.rounded(this.contextX, this.contextY, this.contextX + CONTEXT_WIDTH, this.contextY + height, 6.0F, 0xff2b3340);
            Draw.rounded(this.contextX + 1, this.contextY + 1, this.contextX + CONTEXT_WIDTH - 1, this.contextY + height - 1, 5.0F, 0xff171c23);
            this.contextOption(this.contextX + 4, this.contextY + 5, this.templatesTab ? "New template" : "New set", mouseX, mouseY, false);
            this.contextOption(this.contextX + 4, this.contextY + 27, this.templatesTab ? "Import template" : "Import set", mouseX, mouseY, false);
         } else {
            LanverexSet target = this.findDocument(this.contextSetId);
            if (target == null) {
               this.closeSetContextMenu();
            } else {
               // An armed delete expires after its 2500 ms window.
               if (this.contextDeleteConfirm && System.currentTimeMillis() > this.contextDeleteUntil) {
                  this.contextDeleteConfirm = false;
               }

               int height = this.documentContextHeight();
               Draw.rounded(this.contextX + 2, this.contextY + 3, this.contextX + CONTEXT_WIDTH + 2, this.contextY + height + 3, 6.0F, 0x66000000);
               Draw.rounded(this.contextX, this.contextY, this.contextX + CONTEXT_WIDTH, this.contextY + height, 6.0F, 0xff2b3340);
               Draw.rounded(this.contextX + 1, this.contextY + 1, this.contextX + CONTEXT_WIDTH - 1, this.contextY + height - 1, 5.0F, 0xff171c23);
               int row = 0;
               // Sets rows: Rename, Duplicate | Hide/Show HUD, Export, Save as template | New,
               // Import | Delete. Templates put "Create set" in row 2 and have no row 4, which
               // shifts later rows up by one.
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), "Rename", mouseX, mouseY, false);
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), "Duplicate", mouseX, mouseY, false);
               this.drawContextDivider(2);
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), this.templatesTab ? "Create set" : (target.visible ? "Hide HUD" : "Show HUD"), mouseX, mouseY, false);
               boolean copied = target.id.equals(this.copiedDocumentId) && System.currentTimeMillis() < this.copyFeedbackUntil;
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), copied ? "(Saved!)" : "Export", mouseX, mouseY, false);
               if (!this.templatesTab) {
                  this.contextOption(this.contextX + 4, this.documentContextRowY(row++), "Save as template", mouseX, mouseY, false);
               }

               this.drawContextDivider(this.templatesTab ? 4 : 5);
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), this.templatesTab ? "New template" : "New set", mouseX, mouseY, false);
               this.contextOption(this.contextX + 4, this.documentContextRowY(row++), this.templatesTab ? "Import template" : "Import set", mouseX, mouseY, false);
               this.drawContextDivider(this.templatesTab ? 6 : 7);
               this.contextOption(this.contextX + 4, this.documentContextRowY(row), this.contextDeleteConfirm ? "Confirm delete" : "Delete", mouseX, mouseY, true);
            }
         }
      }
   }

   /**
    * Draws one menu entry; the hover box is 112 wide, matching the click test.
    */
   private void contextOption(int x, int y, String label, int mouseX, int mouseY, boolean danger) {
      if (inside(mouseX, mouseY, x, y, 112, 19)) {
         Draw.rounded(x, y, x + CONTEXT_WIDTH - 8, y + 19, 4.0F, danger ? 0xff4a2731 : 0xff29313c);
      }

      Draw.text(this.field_146289_q, label, x + 7, y + 6, danger ? 0xffffa6b5 : Palette.TEXT);
   }

   /**
    * Returns false for clicks outside the menu, so they go on being handled; other buttons inside
    * are swallowed, and left clicks run the chosen row.
    */
   private boolean clickSetContextMenu(int mouseX, int mouseY, int button) {
      int height = this.sidebarContextMenu ? 51 : this.documentContextHeight();
      if (!inside(mouseX, mouseY, this.contextX, this.contextY, CONTEXT_WIDTH, height)) {
         return false;
      } else if (button != 0) {
         return true;
      } else {
         if (this.sidebarContextMenu) {
            if (inside(mouseX, mouseY, this.contextX + 4, this.contextY + 5, 112, 19)) {
               boolean template = this.templatesTab;
               this.closeSetContextMenu();
               LanverexSet created = template ? this.service.createTemplate() : this.service.createSet();
               this.resetSetViewAfterSwitch();
               this.beginSetNameEdit(created);
            } else if (inside(mouseX, mouseY, this.contextX + 4, this.contextY + 27, 112, 19)) {
               boolean template = this.templatesTab;
               this.closeSetContextMenu();
               this.openImportDialog(template);
            }

            return true;
         } else {
            LanverexSet target = this.findDocument(this.contextSetId);
            if (target == null) {
               this.closeSetContextMenu();
               return true;
            } else {
               // -1 from contextRowAt (padding or divider) matches no branch, so the click does
               // nothing.
               int row = this.contextRowAt(mouseX, mouseY, this.templatesTab ? 7 : 8);
               if (row == 0) {
                  // The target is selected first because beginSetNameEdit and applyInlineValue
                  // always act on the active document.
                  this.selectDocument(target.id);
                  this.resetSetViewAfterSwitch();
                  this.closeSetContextMenu();
                  this.beginSetNameEdit(target);
               } else if (row == 1) {
                  this.selectDocument(target.id);
                  if (this.templatesTab) {
                     this.service.duplicateActiveTemplate();
                  } else {
                     this.service.duplicateActiveSet();
                  }

                  this.resetSetViewAfterSwitch();
                  this.closeSetContextMenu();
               } else if (row == 2) {
                  if (this.templatesTab) {
                     this.selectDocument(target.id);
                     if (this.service.createSetFromActiveTemplate() != null) {
                        this.templatesTab = false;
                        this.search.func_146180_a("");
                        this.resetSetViewAfterSwitch();
                        LanverexRuntime.toast("Set created from template");
                     }
                  } else {
                     this.service.checkpoint();
                     target.visible = !target.visible;
                     this.service.save();
                  }

                  this.closeSetContextMenu();
               } else if (row == 3) {
                  // Passes the exported JSON to func_146275_d and shows "(Saved!)" in the menu for
                  // 1200 ms.
                  this.func_146275_d(this.templatesTab ? this.service.exportTemplate(target) : this.service.exportSet(target));
                  this.copiedDocumentId = target.id;
                  this.copyFeedbackUntil = System.currentTimeMillis() + 1200L;
               } else if (!this.templatesTab && row == 4) {
                  LanverexSet template = this.service.createTemplateFromSet(target);
                  if (template != null) {
                     this.focusTemplate(template);
                  }
               } else if (row == (this.templatesTab ? 4 : 5)) {
                  this.closeSetContextMenu();
                  LanverexSet created = this.templatesTab ? this.service.createTemplate() : this.service.createSet();
                  this.resetSetViewAfterSwitch();
                  this.beginSetNameEdit(created);
               } else if (row == (this.templatesTab ? 5 : 6)) {
                  boolean template = this.templatesTab;
                  this.closeSetContextMenu();
                  this.openImportDialog(template);
               } else if (row == (this.templatesTab ? 6 : 7)) {
                  // The first click arms delete for 2500 ms; a second click selects the target and
                  // deletes it as the active document.
                  if (!this.contextDeleteConfirm) {
                     this.contextDeleteConfirm = true;
                     this.contextDeleteUntil = System.currentTimeMillis() + 2500L;
                  } else {
                     this.selectDocument(target.id);
                     if (this.templatesTab) {
                        this.service.deleteActiveTemplate();
                     } else {
                        this.service.deleteActiveSet();
                     }

                     this.resetSetViewAfterSwitch();
                     this.closeSetContextMenu();
                  }
               }

               return true;
            }
         }
      }
   }

   /**
    * Height for the given row count with three divider gaps: sets (8 rows) give 10 + 176 - 3 + 21
    * = 204, templates (7 rows) give 182.
    */
   private int documentContextHeight() {
      int rows = this.templatesTab ? 7 : 8;
      return 10 + rows * 22 - 3 + 21;
   }

   /**
    * Returns the row under the mouse, or -1 for padding, dividers or positions outside the rows.
    */
   private int contextRowAt(int mouseX, int mouseY, int rows) {
      for(int row = 0; row < rows; ++row) {
         if (inside(mouseX, mouseY, this.contextX + 4, this.documentContextRowY(row), 112, 19)) {
            return row;
         }
      }

      return -1;
   }

   /**
    * Rows are 22 apart, plus one 7-unit gap per divider passed. Example, sets tab row 5: contextY
    * + 5 + 110 + 7 + 7 = contextY + 129.
    */
   private int documentContextRowY(int row) {
      int y = this.contextY + 5 + row * 22;
      if (row >= 2) {
         y += CONTEXT_DIVIDER_GAP;
      }

      if (row >= (this.templatesTab ? 4 : 5)) {
         y += CONTEXT_DIVIDER_GAP;
      }

      if (row >= (this.templatesTab ? 6 : 7)) {
         y += CONTEXT_DIVIDER_GAP;
      }

      return y;
   }

   /**
    * Draws the divider 4 units above the given row, inside the gap added before it.
    */
   private void drawContextDivider(int beforeRow) {
      int y = this.documentContextRowY(beforeRow) - 4;
      Draw.line(this.contextX + 11, y, this.contextX + CONTEXT_WIDTH - 11, y, 1.0F, 0xff303844);
   }

   /**
    * Clears per-document view state after a switch, create, delete or import; clearing rowY makes
    * the new rows appear in place instead of sliding from old positions.
    */
   private void resetSetViewAfterSwitch() {
      this.setOptions = false;
      this.expandedItemId = null;
      this.confirmDeleteSet = false;
      this.contentScroll = 0;
      this.rowY.clear();
   }

   /**
    * Handles clicks on the options panel, but only once it is at least 90% open, so partly drawn
    * controls cannot be hit. Geometry mirrors drawSetOptions.
    */
   private boolean clickSetOptions(int mouseX, int mouseY) {
      LanverexSet set = this.activeDocument();
      if (set != null && !(this.setOptionsMotion < 0.9F)) {
         int top = HEADER + TOOLBAR;
         int x = 174;
         int row1 = top + 9;
         if (inside(mouseX, mouseY, x, row1, 70, 20)) {
            this.service.checkpoint();
            set.visible = !set.visible;
            this.service.save();
            return true;
         }

         if (inside(mouseX, mouseY, x + 76, row1, 67, 20)) {
            this.service.checkpoint();
            set.showTitle = !set.showTitle;
            this.service.save();
            return true;
         }

         if (inside(mouseX, mouseY, x + 149, row1, 58, 20)) {
            this.service.checkpoint();
            set.boldTitle = !set.boldTitle;
            this.service.save();
            return true;
         }

         if (inside(mouseX, mouseY, x + 213, row1, 65, 20)) {
            this.service.checkpoint();
            set.tintAll = !set.tintAll;
            this.service.save();
            return true;
         }

         if (inside(mouseX, mouseY, x + 284, row1, 84, 20)) {
            this.service.checkpoint();
            set.showBackground = !set.showBackground;
            this.service.save();
            return true;
         }

         if (inside(mouseX, mouseY, x + 374, row1, 82, 20)) {
            this.service.checkpoint();
            set.textShadow = !set.textShadow;
            this.service.save();
            return true;
         }

         int lineHeightX = x + 462;
         if (inside(mouseX, mouseY, lineHeightX, row1, 96, 19)) {
            // The inline field goes over the number box, 68 units into the control.
            this.beginLineHeightEdit(set, lineHeightX + 68, row1);
            return true;
         }

         if (inside(mouseX, mouseY, x + 564, row1, 69, 19)) {
            this.service.checkpoint();
            set.showPercentages = !set.showPercentages;
            this.service.save();
            return true;
         }

         int gy = top + 35;

         for(int g = 0; g < Palette.GRADIENTS.length; ++g) {
            // Gradient hit boxes include the 2-unit selection ring drawn around each swatch.
            if (inside(mouseX, mouseY, x + g * 21 - 2, gy - 2, 20, 20)) {
               this.service.checkpoint();
               set.gradientStart = Palette.GRADIENTS[g][0];
               set.gradientEnd = Palette.GRADIENTS[g][1];
               this.service.save();
               return true;
            }
         }

         int row2 = top + 61;
         if (inside(mouseX, mouseY, x, row2, 58, 20)) {
            if (this.templatesTab) {
               this.service.duplicateActiveTemplate();
            } else {
               this.service.duplicateActiveSet();
            }

            this.resetSetViewAfterSwitch();
            return true;
         }

         if (inside(mouseX, mouseY, x + 63, row2, 57, 20)) {
            this.func_146275_d(this.templatesTab ? this.service.exportActiveTemplate() : this.service.exportActiveSet());
            this.copiedDocumentId = set.id;
            this.copyFeedbackUntil = System.currentTimeMillis() + 1200L;
            this.confirmDeleteSet = false;
            return true;
         }

         if (inside(mouseX, mouseY, x + 125, row2, 42, 20)) {
            this.openImportDialog(this.templatesTab);
            return true;
         }

         if (!this.templatesTab && inside(mouseX, mouseY, x + 172, row2, 96, 20)) {
            LanverexSet template = this.service.createTemplateFromActiveSet();
            if (template != null) {
               this.focusTemplate(template);
            }

            this.confirmDeleteSet = false;
            return true;
         }

         // First click arms delete for 2500 ms; the second deletes, and the view resets only when
         // the service reports success.
         if (inside(mouseX, mouseY, this.templatesTab ? x + 172 : x + 273, row2, 42, 20)) {
            if (!this.confirmDeleteSet) {
               this.confirmDeleteSet = true;
               this.confirmDeleteUntil = System.currentTimeMillis() + 2500L;
               return true;
            }

            this.confirmDeleteSet = false;
            if (this.templatesTab ? this.service.deleteActiveTemplate() : this.service.deleteActiveSet()) {
               this.resetSetViewAfterSwitch();
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Hit-tests the rows laid out in the last frame; the first row that contains the point handles
    * the click.
    */
   private void clickRow(int mouseX, int mouseY, int button) {
      LanverexSet set = this.activeDocument();
      if (set != null) {
         for(StudioScreen.Row row : this.rows) {
            if (row.contains(mouseX, mouseY)) {
               LanverexItem item = row.item;
               // The left 25 units of a row are the drag handle, and only a left click starts a
               // drag.
               if (inside(mouseX, mouseY, row.x + 2, row.y, 25, Math.min(35, row.height)) && button == 0) {
                  this.draggingFrom = row.sourceIndex;
                  this.draggingTo = row.sourceIndex;
                  this.dragGrabOffset = mouseY - row.y;
                  return;
               }

               if (item.type == ItemType.COUNTER) {
                  this.clickCounter(row, item, mouseX, mouseY);
                  return;
               }

               if (item.type == ItemType.TEXT) {
                  this.clickLabel(row, item, mouseX, mouseY);
                  return;
               }

               // Whatever is neither counter nor label is a spacer, whose only control is Delete.
               if (inside(mouseX, mouseY, row.x + row.width - 49, row.y + 2, 39, 18)) {
                  this.service.deleteItem(set, item.id);
                  return;
               }
            }
         }

      }
   }

   /**
    * The item is made selected first, since adjustActive takes no item and acts on the document's
    * selection.
    */
   private void clickCounter(StudioScreen.Row row, LanverexItem item, int mouseX, int mouseY) {
      this.select(item);
      int editX = row.x + row.width - 38;
      int plusX = this.templatesTab ? -1 : editX - 28;
      int valueX = this.templatesTab ? editX : plusX - 38;
      int labelRight = this.templatesTab ? editX : valueX - 24;
      // The name area runs from the grip to labelRight, and the field is at least 50 wide even on
      // narrow rows.
      if (inside(mouseX, mouseY, row.x + 28, row.y + 5, labelRight - row.x - 31, 29)) {
         this.beginRowField(row, item, StudioScreen.EditTarget.ITEM_NAME, row.x + 28, row.y + 10, Math.max(50, labelRight - row.x - 34));
      } else {
         if (!this.templatesTab && inside(mouseX, mouseY, labelRight, row.y + 9, 22, 21)) {
            this.select(item);
            this.service.adjustActive(-1);
            return;
         }

         if (!this.templatesTab && inside(mouseX, mouseY, valueX, row.y + 6, 32, 27)) {
            this.beginRowField(row, item, StudioScreen.EditTarget.VALUE, valueX, row.y + 10, 32);
            return;
         }

         if (!this.templatesTab && inside(mouseX, mouseY, plusX, row.y + 9, 22, 21)) {
            this.select(item);
            this.service.adjustActive(1);
            return;
         }

         if (inside(mouseX, mouseY, editX, row.y + 7, 28, 25)) {
            // Edit toggles expansion, and only one counter can be expanded at a time.
            this.expandedItemId = item.id.equals(this.expandedItemId) ? null : item.id;
            return;
         }

         if (item.id.equals(this.expandedItemId)) {
            this.clickCounterOptions(row, item, mouseX, mouseY);
         }

      }
   }

   /**
    * Handles clicks in an expanded counter's options, using the same offsets drawCounterOptions
    * draws with.
    */
   private void clickCounterOptions(StudioScreen.Row row, LanverexItem item, int mouseX, int mouseY) {
      int top = row.y + 39;
      if (inside(mouseX, mouseY, row.x + 31, top + 8, 62, 19)) {
         this.service.checkpoint();
         item.colorOverride = !item.colorOverride;
         this.service.save();
      } else {
         LanverexSet activeSet = this.activeDocument();
         if (inside(mouseX, mouseY, row.x + 100, top + 8, 43, 19)) {
            // With tintAll on, the per-item Tint click is ignored, matching its disabled look.
            if (activeSet != null && activeSet.tintAll) {
               return;
            }

            this.service.checkpoint();
            item.tintText = !item.tintText;
            this.service.save();
         } else {
            for(int index = 0; index < Palette.SWATCHES.length; ++index) {
               // Swatch hit boxes are 22 tall, a little taller than the drawn 14, to catch clicks
               // near the underline.
               if (inside(mouseX, mouseY, row.x + 150 + index * 17, top + 7, 14, 22)) {
                  this.service.checkpoint();
                  item.colorOverride = true;
                  item.color = Palette.SWATCHES[index];
                  this.service.save();
                  return;
               }
            }

            if (inside(mouseX, mouseY, row.x + row.width - 54, top + 8, 44, 19)) {
               this.service.deleteItem(this.activeDocument(), item.id);
               this.expandedItemId = null;
            }

         }
      }
   }

   /**
    * Handles label rows: the text area opens the name editor, then come the Quiet/Bright toggle
    * and Delete.
    */
   private void clickLabel(StudioScreen.Row row, LanverexItem item, int mouseX, int mouseY) {
      if (inside(mouseX, mouseY, row.x + 28, row.y + 3, row.width - 130, 25)) {
         this.beginRowField(row, item, StudioScreen.EditTarget.ITEM_NAME, row.x + 28, row.y + 6, row.width - 132);
      } else if (inside(mouseX, mouseY, row.x + row.width - 96, row.y + 5, 42, 20)) {
         this.service.checkpoint();
         item.muted = !item.muted;
         this.service.save();
      } else {
         if (inside(mouseX, mouseY, row.x + row.width - 49, row.y + 5, 39, 20)) {
            this.service.deleteItem(this.activeDocument(), item.id);
         }

      }
   }

   /**
    * During an import drag, restores the anchor and moves the far end to the mouse; during item or
    * set drags it only updates lastMouseX, since the draw pass reads the mouse itself.
    */
   protected void func_146273_a(int x, int y, int button, long elapsed) {
      if (this.importSelecting && this.importDialog && this.importField != null && button == 0) {
         int canvasX = Math.round(x / this.uiScale) - WINDOW_X;
         int canvasY = Math.round(y / this.uiScale) - WINDOW_Y;
         this.importField.func_146190_e(this.importSelectionAnchor);
         this.importField.func_146199_i(this.importPositionAt(canvasX, canvasY));
         // The wrap marker is cleared so the next draw rebuilds lines against the new selection
         // state.
         this.importWrappedValue = null;
      } else if (this.draggingFrom >= 0 || this.setDraggingFrom >= 0) {
         this.lastMouseX = Math.round(x / this.uiScale) - WINDOW_X;
      }
   }

   /**
    * Commits any drag on release: draggingTo and setDraggingTo are insertion indexes in the list
    * with the dragged entry removed, as insertionForMouse computed them.
    */
   protected void func_146286_b(int mouseX, int mouseY, int state) {
      this.importSelecting = false;
      if (this.draggingFrom >= 0) {
         this.service.moveItem(this.activeDocument(), this.draggingFrom, this.draggingTo);
      }

      if (this.setDraggingFrom >= 0) {
         if (this.templatesTab) {
            this.service.moveTemplate(this.setDraggingFrom, this.setDraggingTo);
         } else {
            this.service.moveSet(this.setDraggingFrom, this.setDraggingTo);
         }
      }

      this.draggingFrom = -1;
      this.draggingTo = -1;
      this.setDraggingFrom = -1;
      this.setDraggingTo = -1;
   }

   /**
    * Scrolls 26 units per wheel step, up for positive wheel values; the side is chosen by
    * lastMouseX, and the upper limit is applied in the next draw.
    */
   public void func_146274_d() throws IOException {
      super.func_146274_d();
      int wheel = Mouse.getEventDWheel();
      if (wheel != 0) {
         if (this.isImportModalVisible()) {
            return;
         }

         // Menus close on scroll because their positions would no longer match the rows.
         this.closeSetContextMenu();
         int delta = wheel > 0 ? -26 : 26;
         if (this.lastMouseX < SIDEBAR) {
            this.setScroll = Math.max(0, this.setScroll + delta);
         } else {
            this.contentScroll = Math.max(0, this.contentScroll + delta);
         }

      }
   }

   /**
    * Routes keys: the studio key closes unless text is being typed, the modal takes its own keys,
    * then inline editing, menus, search and undo/redo.
    */
   protected void func_73869_a(char character, int key) throws IOException {
      if (key == LanverexMod.openStudio.func_151463_i() && !this.isTypingText()) {
         this.finishEdit();
         this.closeToGame();
      } else if (this.isImportModalVisible()) {
         if (!this.importDialog) {
            return;
         }

         if (key == Keyboard.KEY_ESCAPE) {
            this.closeImportDialog();
         } else if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
            this.submitImport();
         } else if (key != Keyboard.KEY_UP && key != Keyboard.KEY_DOWN) {
            // When the field accepts the key, the error is cleared and the text is wrapped again.
            if (this.importField != null && this.importField.func_146201_a(character, key)) {
               this.importError = null;
               this.importWrappedValue = null;
            }
         } else {
            this.moveImportCursorVertically(key == Keyboard.KEY_UP ? -1 : 1);
         }

      } else {
         if (this.inline != null) {
            // Escape and Return both end the edit, and finishing applies the value, so Escape does
            // not discard changes.
            if (key == Keyboard.KEY_ESCAPE || key == Keyboard.KEY_RETURN) {
               this.finishEdit();
               return;
            }

            // Each accepted keystroke is applied and saved at once, so the screen shows changes
            // while typing.
            if (this.inline.func_146201_a(character, key)) {
               this.applyInlineValue();
            }

            return;
         }

         if (this.hasContextMenu() && key == Keyboard.KEY_ESCAPE) {
            this.closeSetContextMenu();
         } else if (key == Keyboard.KEY_ESCAPE) {
            this.closeToGame();
         } else if (this.search.func_146201_a(character, key)) {
            this.setScroll = 0;
         } else if (this.func_146271_m() && key == Keyboard.KEY_Z) {
            this.service.undo();
         } else if (this.func_146271_m() && key == Keyboard.KEY_Y) {
            this.service.redo();
         }
      }
   }

   /**
    * Restores repeat events and the native cursor and saves when the screen is left.
    */
   public void func_146281_b() {
      Keyboard.enableRepeatEvents(false);
      this.disposeImportTextCursor();
      this.service.save();
   }

   public boolean func_73868_f() {
      return false;
   }

   /**
    * Commits the inline edit and saves before starting the exit fade and clearing the screen.
    */
   public void closeToGame() {
      this.finishEdit();
      this.service.save();
      LanverexRuntime.startMenuExitFade();
      this.field_146297_k.func_147108_a(null);
   }

   /**
    * Opens a title editor centered in the header; checkpoint() runs once here, so all the live
    * keystroke saves form a single undo step.
    */
   private void beginSetNameEdit(LanverexSet set) {
      this.service.checkpoint();
      int centerX = SIDEBAR + (this.canvasWidth - SIDEBAR) / 2;
      this.editTarget = StudioScreen.EditTarget.SET_NAME;
      this.editingItemId = null;
      this.inline = this.field(20, centerX - 105, 7, 210, 20, 80);
      this.inline.func_146180_a(set.name);
      this.focusInline();
   }

   private void beginLineHeightEdit(LanverexSet set, int x, int y) {
      this.service.checkpoint();
      this.editTarget = StudioScreen.EditTarget.LINE_HEIGHT;
      this.editingItemId = null;
      // Line height allows two characters, matching the 10 to 40 range.
      this.inline = this.field(22, x, y, 28, 18, 2);
      this.inline.func_146180_a(Integer.toString(set.lineHeight));
      this.focusInline();
   }

   /**
    * Records a pending edit for a new item without creating a field, since its row is not laid out
    * yet; ensurePendingInline creates the field later. A null item is ignored.
    */
   private void beginItemEdit(LanverexItem item, StudioScreen.EditTarget target) {
      if (item != null) {
         this.editTarget = target;
         this.editingItemId = item.id;
         this.inline = null;
      }
   }

   private void beginRowField(StudioScreen.Row row, LanverexItem item, StudioScreen.EditTarget target, int x, int y, int width) {
      this.service.checkpoint();
      this.editTarget = target;
      this.editingItemId = item.id;
      // Names allow 120 characters and values 12.
      this.inline = this.field(21, x, y, width, 18, target == StudioScreen.EditTarget.ITEM_NAME ? 120 : 12);
      this.inline.func_146180_a(this.valueFor(item, target));
      this.focusInline();
   }

   /**
    * Creates the field for a pending name edit once its row is in rows; if the row is missing this
    * frame, it tries again on the next.
    */
   private void ensurePendingInline() {
      if (this.inline == null && this.editingItemId != null) {
         for(StudioScreen.Row row : this.rows) {
            if (row.item.id.equals(this.editingItemId)) {
               if (this.editTarget == StudioScreen.EditTarget.ITEM_NAME) {
                  if (row.item.type == ItemType.COUNTER) {
                     // Same counter geometry as drawCounter and clickCounter, so the field covers
                     // the drawn name.
                     int editX = row.x + row.width - 38;
                     int plusX = this.templatesTab ? -1 : editX - 28;
                     int valueX = this.templatesTab ? editX : plusX - 38;
                     int labelRight = this.templatesTab ? editX : valueX - 24;
                     this.beginRowField(row, row.item, this.editTarget, row.x + 28, row.y + 10, Math.max(50, labelRight - row.x - 34));
                  } else {
                     this.beginRowField(row, row.item, this.editTarget, row.x + 28, row.y + 6, row.width - 132);
                  }
               }
               break;
            }
         }

      }
   }

   private void focusInline() {
      this.inline.func_146195_b(true);
      this.inline.func_146202_e();
   }

   /**
    * Applies any open field, then clears all edit state; it is safe to call when no edit is
    * active.
    */
   private void finishEdit() {
      if (this.inline != null) {
         this.applyInlineValue();
      }

      this.inline = null;
      this.editTarget = StudioScreen.EditTarget.NONE;
      this.editingItemId = null;
   }

   /**
    * Writes the field's text to whatever editTarget points at, on the active document, then saves.
    * Example: line height "55" becomes 40, and "abc" or a lone "-" keeps the old value.
    */
   private void applyInlineValue() {
      if (this.inline != null) {
         LanverexSet set = this.activeDocument();
         LanverexItem item = set != null && this.editingItemId != null ? set.find(this.editingItemId) : null;
         String value = this.inline.func_146179_b();
         if (this.editTarget == StudioScreen.EditTarget.SET_NAME && set != null) {
            // A blank name falls back to a default, while surrounding spaces on a non-blank name
            // are kept.
            set.name = nonEmpty(value, "Untitled set");
         } else if (this.editTarget == StudioScreen.EditTarget.LINE_HEIGHT && set != null) {
            set.lineHeight = clamp(parse(value, set.lineHeight), 10, 40);
         } else if (item != null) {
            if (this.editTarget == StudioScreen.EditTarget.ITEM_NAME) {
               item.label = nonEmpty(value, item.type == ItemType.TEXT ? "Label" : "Counter");
            } else if (this.editTarget == StudioScreen.EditTarget.VALUE) {
               item.value = parse(value, item.value);
            }
         }

         this.service.save();
      }
   }

   /**
    * Starting text for a field: the label, the number as text, or empty for other targets.
    */
   private String valueFor(LanverexItem item, StudioScreen.EditTarget target) {
      if (target == StudioScreen.EditTarget.ITEM_NAME) {
         return item.label;
      } else {
         return target == StudioScreen.EditTarget.VALUE ? Integer.toString(item.value) : "";
      }
   }

   /**
    * Marks the item as the document's selection and saves it at once.
    */
   private void select(LanverexItem item) {
      LanverexSet set = this.activeDocument();
      if (set != null) {
         set.selectedItemId = item.id;
         this.service.save();
      }

   }

   /**
    * Row heights: counters 39, or 74 when expanded, labels 30 and spacers 22; rows are separated
    * by 5 units.
    */
   private int rowHeight(LanverexItem item) {
      if (item.type == ItemType.COUNTER) {
         return item.id.equals(this.expandedItemId) ? 74 : 39;
      } else if (item.type == ItemType.TEXT) {
         return 30;
      } else {
         return 22;
      }
   }

   /**
    * Builds a field in canvas coordinates with palette colors and the given limit; drawField draws
    * its frame and its inset text.
    */
   private GuiTextField field(int id, int x, int y, int width, int height, int maxLength) {
      GuiTextField field = new GuiTextField(id, this.field_146289_q, x, y, width, height);
      field.func_146185_a(false);
      field.func_146193_g(Palette.TEXT);
      field.func_146204_h(Palette.TEXT_FAINT);
      field.func_146203_f(maxLength);
      return field;
   }

   private void drawField(GuiTextField field, String placeholder, boolean enabled) {
      int y = field.field_146210_g;
      int x = field.field_146209_f;
      int border = field.func_146206_l() ? 0xff8b5cf6 : 0xff384252;
      Draw.rounded(field.field_146209_f, y, field.field_146209_f + field.func_146200_o(), y + 18, 4.0F, border);
      // The line height field takes the number box's color so it blends into the control.
      int fill = field == this.inline && this.editTarget == StudioScreen.EditTarget.LINE_HEIGHT ? 0xff35404e : (enabled ? 0xff0f1217 : 0xff181c23);
      Draw.rounded(field.field_146209_f + 1, y + 1, field.field_146209_f + field.func_146200_o() - 1, y + 17, 3.0F, fill);
      field.func_146184_c(enabled);
      // Text alpha follows the screen fade, with a minimum of 1.
      int alpha = Math.max(1, Math.round(255.0F * this.screenAlpha));
      field.func_146193_g(alpha << 24 | 0xf3f6fb);
      field.func_146204_h(alpha << 24 | 0x78869a);
      if (field.func_146179_b().isEmpty() && !field.func_146206_l()) {
         Draw.text(this.field_146289_q, placeholder, field.field_146209_f + 4, y + 5, Palette.TEXT_FAINT);
      }

      // The vanilla field is drawn inset inside the rounded frame, then moved back.
      field.field_146209_f = x + 4;
      field.field_146210_g = y + 5;
      field.func_146194_f();
      field.field_146209_f = x;
      field.field_146210_g = y;
   }

   /**
    * A card is a 1-unit border made from a filled outer rectangle with a smaller inner one on top.
    */
   private void card(int x, int y, int width, int height, int fill) {
      Draw.rounded(x, y, x + width, y + height, 6.0F, 0xff343d4a);
      Draw.rounded(x + 1, y + 1, x + width - 1, y + height - 1, 5.0F, fill);
   }

   /**
    * Draws 2x3 dots, 2 units each on a 4-unit pitch, giving a 6x10 block.
    */
   private void grip(int x, int y, boolean highlighted) {
      int color = highlighted ? 0xffa9b4c4 : 0xff596575;

      for(int column = 0; column < 2; ++column) {
         for(int row = 0; row < 3; ++row) {
            Draw.rounded(x + column * 4, y + row * 4, x + column * 4 + 2, y + row * 4 + 2, 1.0F, color);
         }
      }

   }

   /**
    * Fill priority is danger, then primary, then plain, each with a hover shade; the label is
    * centered assuming 8-unit text.
    */
   private void button(int x, int y, int width, int height, String label, int mouseX, int mouseY, boolean primary, boolean danger) {
      boolean hovered = inside(mouseX, mouseY, x, y, width, height);
      int fill;
      if (danger) {
         fill = hovered ? 0xff5a2935 : 0xff38232b;
      } else if (primary) {
         fill = hovered ? 0xff9b70f5 : 0xff8258df;
      } else {
         fill = hovered ? 0xff303947 : 0xff232a34;
      }

      Draw.rounded(x, y, x + width, y + height, 5.0F, fill);
      Draw.centered(this.field_146289_q, label, x + width / 2.0F, y + (height - 8) / 2.0F, danger ? 0xffffa6b5 : Palette.TEXT);
   }

   private void buttonDisabled(int x, int y, int width, int height, String label) {
      Draw.rounded(x, y, x + width, y + height, 5.0F, 0xff1c222a);
      Draw.centered(this.field_146289_q, label, x + width / 2.0F, y + (height - 8) / 2.0F, Palette.TEXT_FAINT);
   }

   private void tabButton(int x, int y, int width, String label, boolean active, int mouseX, int mouseY) {
      boolean hovered = inside(mouseX, mouseY, x, y, width, 20);
      int fill = active ? 0xff303846 : (hovered ? 0xff222832 : 0xff181d24);
      Draw.rounded(x, y, x + width, y + 20, 5.0F, fill);
      Draw.centered(this.field_146289_q, label, x + width / 2.0F, y + 7, active ? Palette.TEXT : Palette.TEXT_SOFT);
   }

   /**
    * Three overlapping rectangles starting at 0, 1/3 and 2/3 of the width show the start, midpoint
    * and end colors.
    */
   private void gradientPreview(int x, int y, int size, int left, int right) {
      int center = ColorMath.lerp(left, right, 0.5F);
      Draw.rounded(x, y, x + size, y + size, 4.0F, 0xff000000 | left);
      Draw.rounded(x + size / 3.0F, y, x + size, y + size, 4.0F, 0xff000000 | center);
      Draw.rounded(x + size * 2.0F / 3.0F, y, x + size, y + size, 4.0F, 0xff000000 | right);
   }

   private void toggle(int x, int y, int width, String label, boolean value, int mouseX, int mouseY) {
      Draw.rounded(x, y, x + width, y + 19, 4.0F, inside(mouseX, mouseY, x, y, width, 19) ? 0xff303947 : 0xff232a34);
      Draw.rounded(x + 5, y + 6, x + 12, y + 13, 2.0F, value ? 0xff8b5cf6 : 0xff505b6b);
      Draw.text(this.field_146289_q, label, x + 17, y + 6, value ? Palette.TEXT : Palette.TEXT_SOFT);
   }

   private void toggleDisabled(int x, int y, int width, String label, boolean value) {
      Draw.rounded(x, y, x + width, y + 19, 4.0F, 0xff1c222a);
      Draw.rounded(x + 5, y + 6, x + 12, y + 13, 2.0F, value ? 0xff5f4a8b : 0xff3d4652);
      Draw.text(this.field_146289_q, label, x + 17, y + 6, Palette.TEXT_FAINT);
   }

   /**
    * Places the tooltip right of and below the mouse, kept inside the canvas.
    */
   private void drawTooltip(int mouseX, int mouseY, String label) {
      int width = this.field_146289_q.func_78256_a(label) + 12;
      int x = Math.min(this.canvasWidth - width - 5, mouseX + 9);
      int y = Math.min(this.canvasHeight - 22, mouseY + 11);
      Draw.rounded(x, y, x + width, y + 19, 5.0F, 0xff202630);
      Draw.text(this.field_146289_q, label, x + 6, y + 6, Palette.TEXT);
   }

   /**
    * Applies the I-beam once, remembering the earlier native cursor, and puts that cursor back
    * when inactive; any exception turns native cursors off for this screen.
    */
   private void setImportTextCursor(boolean active) {
      if (!this.nativeCursorUnavailable && Mouse.isCreated()) {
         try {
            if (active) {
               if (this.importTextCursor == null) {
                  this.importTextCursor = this.createImportTextCursor();
               }

               if (this.importTextCursor == null) {
                  return;
               }

               if (!this.importTextCursorApplied) {
                  this.previousNativeCursor = Mouse.getNativeCursor();
                  Mouse.setNativeCursor(this.importTextCursor);
                  this.importTextCursorApplied = true;
               }
            } else if (this.importTextCursorApplied) {
               Mouse.setNativeCursor(this.previousNativeCursor);
               this.previousNativeCursor = null;
               this.importTextCursorApplied = false;
            }
         } catch (Exception e) {
            this.nativeCursorUnavailable = true;
            this.importTextCursorApplied = false;
            this.previousNativeCursor = null;
         }

      }
   }

   /**
    * Builds an I-beam at least 16 pixels square, or returns null when that exceeds the maximum
    * size. For 16: center 8, the stem runs from row 1 to row 14, with 9-wide bars at both ends and
    * the hotspot at the center.
    */
   private Cursor createImportTextCursor() throws Exception {
      int cursorSize = Math.max(16, Cursor.getMinCursorSize());
      if (cursorSize > Cursor.getMaxCursorSize()) {
         return null;
      } else {
         IntBuffer pixels = BufferUtils.createIntBuffer(cursorSize * cursorSize);
         int center = cursorSize / 2;
         int top = Math.max(1, center - 7);
         int bottom = Math.min(cursorSize - 2, center + 7);

         for(int y = top; y <= bottom; ++y) {
            pixels.put(y * cursorSize + center - 1, -1);
            pixels.put(y * cursorSize + center, 0xff161a20);
            pixels.put(y * cursorSize + center + 1, -1);
         }

         for(int x = center - 4; x <= center + 4; ++x) {
            pixels.put(top * cursorSize + x, -1);
            pixels.put(bottom * cursorSize + x, -1);
         }

         // The buffer is rewound because the put calls above used absolute indexes.
         pixels.position(0);
         return new Cursor(cursorSize, cursorSize, center, center, 1, pixels, null);
      }
   }

   /**
    * Restores the native cursor before destroying the I-beam, so a destroyed cursor is never left
    * applied.
    */
   private void disposeImportTextCursor() {
      this.setImportTextCursor(false);
      if (this.importTextCursor != null) {
         this.importTextCursor.destroy();
         this.importTextCursor = null;
      }

   }

   /**
    * These helpers route to the templates or the sets library based on the current tab.
    */
   private LanverexSet activeDocument() {
      return this.templatesTab ? this.service.activeTemplate() : this.service.activeSet();
   }

   private List<LanverexSet> documentLibrary() {
      return this.templatesTab ? this.service.config().templates : this.service.config().sets;
   }

   private String activeDocumentId() {
      return this.templatesTab ? this.service.config().activeTemplateId : this.service.config().activeSetId;
   }

   private LanverexSet findDocument(String id) {
      return this.templatesTab ? this.service.config().findTemplate(id) : this.service.config().findSet(id);
   }

   private void selectDocument(String id) {
      if (this.templatesTab) {
         this.service.selectTemplate(id);
      } else {
         this.service.selectSet(id);
      }

   }

   /**
    * Switching tabs commits edits and clears search, scroll, animations, menus and per-document
    * state; choosing the current tab does nothing.
    */
   private void switchLibrary(boolean toTemplates) {
      if (this.templatesTab != toTemplates) {
         this.finishEdit();
         this.templatesTab = toTemplates;
         this.search.func_146180_a("");
         this.setScroll = 0;
         this.setRowY.clear();
         this.closeSetContextMenu();
         this.resetSetViewAfterSwitch();
      }
   }

   /**
    * Jumps to the templates tab after a template is created from a set, resetting the same state
    * as a tab switch.
    */
   private void focusTemplate(LanverexSet template) {
      if (template != null) {
         this.templatesTab = true;
         this.search.func_146180_a("");
         this.setScroll = 0;
         this.setRowY.clear();
         this.closeSetContextMenu();
         this.resetSetViewAfterSwitch();
      }
   }

   /**
    * Case-insensitive substring match on names; an empty search returns the library list itself,
    * which the drag code needs so indexes match.
    */
   private List<LanverexSet> filteredDocuments() {
      String text = this.search == null ? "" : this.search.func_146179_b().trim().toLowerCase(Locale.ROOT);
      List<LanverexSet> source = this.documentLibrary();
      if (text.isEmpty()) {
         return source;
      } else {
         List<LanverexSet> filtered = new ArrayList<>();

         for(LanverexSet set : source) {
            if (set.name.toLowerCase(Locale.ROOT).contains(text)) {
               filtered.add(set);
            }
         }

         return filtered;
      }
   }

   /**
    * Seconds since the last frame, limited to between 0.001 and 0.05 so a stall cannot make
    * animations jump.
    */
   private float delta() {
      long now = System.nanoTime();
      float time = Math.min(0.05F, (now - this.lastFrame) / 1.0E9F);
      this.lastFrame = now;
      return Math.max(0.001F, time);
   }

   /**
    * Moves a fraction speed times delta of the remaining distance, capped at all of it; at speed
    * 24 and 0.05 s it snaps straight to the target.
    */
   private static float approach(float value, float target, float speed, float delta) {
      return value + (target - value) * Math.min(1.0F, speed * delta);
   }

   /**
    * Cubic ease-out on a clamped input: 0.5 gives 1 - 0.5³ = 0.875.
    */
   private static float ease(float value) {
      float inverse = 1.0F - Math.max(0.0F, Math.min(1.0F, value));
      return 1.0F - inverse * inverse * inverse;
   }

   /**
    * When minimum exceeds maximum, minimum wins.
    */
   private static int clamp(int value, int minimum, int maximum) {
      return Math.max(minimum, Math.min(maximum, value));
   }

   /**
    * Edges are inclusive, so a box covers width + 1 by height + 1 points.
    */
   private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
      return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
   }

   private static int parse(String value, int fallback) {
      try {
         return Integer.parseInt(value);
      } catch (Exception e) {
         return fallback;
      }
   }

   private static String nonEmpty(String value, String fallback) {
      return value != null && !value.trim().isEmpty() ? value : fallback;
   }

   /**
    * Blends each ARGB channel on its own; the alpha channel is shifted unsigned so fully opaque
    * colors keep a correct alpha.
    */
   private static int mix(int from, int to, float value) {
      float amount = Math.max(0.0F, Math.min(1.0F, value));
      int alpha = Math.round((from >>> 24 & 255) + ((to >>> 24 & 255) - (from >>> 24 & 255)) * amount);
      int red = Math.round((from >> 16 & 255) + ((to >> 16 & 255) - (from >> 16 & 255)) * amount);
      int green = Math.round((from >> 8 & 255) + ((to >> 8 & 255) - (from >> 8 & 255)) * amount);
      int blue = Math.round((from & 255) + ((to & 255) - (from & 255)) * amount);
      return alpha << 24 | red << 16 | green << 8 | blue;
   }

   /**
    * One laid-out item row: geometry in canvas units plus the item's index in set.items.
    */
   private static final class Row {
      final LanverexItem item;
      final int sourceIndex;
      final int x;
      final int y;
      final int width;
      final int height;

      Row(LanverexItem item, int sourceIndex, int x, int y, int width, int height) {
         this.item = item;
         this.sourceIndex = sourceIndex;
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      boolean contains(int mouseX, int mouseY) {
         return StudioScreen.inside(mouseX, mouseY, this.x, this.y, this.width, this.height);
      }
   }

   /**
    * One wrapped line of import text: [start, end) positions in the field's text, plus the text
    * shown; newlines lie outside every range.
    */
   private static final class ImportLine {
      final int start;
      final int end;
      final String text;

      ImportLine(int start, int end, String text) {
         this.start = start;
         this.end = end;
         this.text = text;
      }
   }

   /**
    * What the inline field edits; NONE means no edit is active.
    */
   private static enum EditTarget {
      NONE,
      SET_NAME,
      LINE_HEIGHT,
      ITEM_NAME,
      VALUE;
   }
}
