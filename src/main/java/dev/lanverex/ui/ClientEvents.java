/*
 * Turns client ticks and overlay render events into mod actions. At the end of each tick it opens
 * or closes the studio and HUD layout screens and toggles the HUD flag from their bindings. Then,
 * only while no screen is open, it adjusts the active counter or cycles the selection through the
 * runtime service, reporting each change as activity and a toast. Overlay drawing goes to one
 * HudRenderer.
 */
package dev.lanverex.ui;

import dev.lanverex.LanverexMod;
import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.model.LanverexSet;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class ClientEvents {
    private final Minecraft mc = Minecraft.func_71410_x();
    private final HudRenderer hudRenderer = new HudRenderer();

    @SubscribeEvent public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts, so each binding is checked once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Keys typed into a studio text field are text, not hotkeys.
        boolean typing = mc.field_71462_r instanceof StudioScreen && ((StudioScreen) mc.field_71462_r).isTypingText();
        // Ignore open requests that arrive right after a menu was closed.
        if (LanverexMod.openStudio.func_151468_f() && !typing) {
            if (mc.field_71462_r instanceof StudioScreen) ((StudioScreen) mc.field_71462_r).closeToGame();
            else if (mc.field_71462_r instanceof HudLayoutScreen) ((HudLayoutScreen) mc.field_71462_r).closeToGame();
            else if (System.currentTimeMillis() - LanverexRuntime.menuExitAt() > 40L) mc.func_147108_a(new StudioScreen());
        }
        // This binding closes only a layout screen; from the studio or any other state it opens a
        // fresh HudLayoutScreen with a null argument.
        if (LanverexMod.openHudLayout.func_151468_f() && !typing) {
            if (mc.field_71462_r instanceof HudLayoutScreen) ((HudLayoutScreen) mc.field_71462_r).closeToGame();
            else if (System.currentTimeMillis() - LanverexRuntime.menuExitAt() > 40L) mc.func_147108_a(new HudLayoutScreen(null));
        }
        if (LanverexMod.toggleHud.func_151468_f() && !typing) {
            // The flipped flag is saved immediately and announced with a toast.
            boolean enabled = !LanverexRuntime.service().config().hudEnabled;
            LanverexRuntime.service().config().hudEnabled = enabled;
            LanverexRuntime.service().save();
            LanverexRuntime.toast(enabled ? "HUD visible" : "HUD hidden");
        }
        // Counter hotkeys only work while no screen is open.
        if (mc.field_71462_r != null) return;
        // Increment is checked before decrement, so if both report true in the same tick, +1 is
        // applied and then -1.
        if (LanverexMod.increment.func_151468_f()) adjust(1);
        if (LanverexMod.decrement.func_151468_f()) adjust(-1);
        if (LanverexMod.nextCounter.func_151468_f()) select(1);
        if (LanverexMod.previousCounter.func_151468_f()) select(-1);
    }

    @SubscribeEvent public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Draw once per frame, after the whole overlay.
        if (event.type == RenderGameOverlayEvent.ElementType.ALL) hudRenderer.renderOverlay();
    }

    private void adjust(int delta) {
        // adjustActive returns a count, and activity and a toast follow only when that count is
        // above zero.
        if (LanverexRuntime.service().adjustActive(delta) > 0) {
            LanverexSet active = LanverexRuntime.service().activeSet();
            LanverexRuntime.activity(active, active == null ? null : active.find(active.selectedItemId));
            LanverexRuntime.toastForActive(delta > 0 ? "+" : "-");
        }
    }

    private void select(int delta) {
        LanverexItem selected = LanverexRuntime.service().cycleCounter(delta);
        // A null result means no counter was selected, so no activity or toast is sent.
        if (selected != null) {
            LanverexRuntime.activity(LanverexRuntime.service().activeSet(), selected);
            LanverexRuntime.toast("Selected  " + selected.label);
        }
    }
}
