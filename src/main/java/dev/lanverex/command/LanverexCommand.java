/*
 * Runs the tallymark chat command: the first argument picks a mode, matched case-insensitively,
 * and opens the studio when no argument is given. Each mode either opens a screen or calls the
 * shared LanverexRuntime service and reports the result with a toast. An unrecognised mode prints
 * the usage text back to the sender, and tab completion offers mode names only for the first word.
 */
package dev.lanverex.command;

import dev.lanverex.LanverexRuntime;
import dev.lanverex.model.LanverexItem;
import dev.lanverex.ui.HudLayoutScreen;
import dev.lanverex.ui.StudioScreen;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.BlockPos;
import net.minecraft.util.ChatComponentText;

public final class LanverexCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "tallymark";
    }

    /**
     * The same usage string is printed by the fallback branch of the command handler.
     */
    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/tallymark [open|layout|add|sub|next|prev|undo|hud]";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only args[0] is read, and extra words are ignored; lowercasing makes "ADD" behave like
        // "add".
        String mode = args.length == 0 ? "open" : args[0].toLowerCase();
        if ("open".equals(mode) || "studio".equals(mode)) {
            Minecraft.func_71410_x().func_147108_a(new StudioScreen());
        } else if ("layout".equals(mode) || "hudedit".equals(mode)) {
            Minecraft.func_71410_x().func_147108_a(new HudLayoutScreen(null));
        } else if ("add".equals(mode) || "+".equals(mode)) {
            LanverexRuntime.service().adjustActive(1);
            LanverexRuntime.toastForActive("+");
        } else if ("sub".equals(mode) || "remove".equals(mode) || "-".equals(mode)) {
            LanverexRuntime.service().adjustActive(-1);
            LanverexRuntime.toastForActive("-");
        } else if ("next".equals(mode) || "prev".equals(mode)) {
            // next steps by +1 and prev by -1; when the call returns null, no toast is shown.
            LanverexItem selected = LanverexRuntime.service().cycleCounter("next".equals(mode) ? 1 : -1);
            if (selected != null) LanverexRuntime.toast("Selected  " + selected.label);
        } else if ("undo".equals(mode)) {
            LanverexRuntime.toast(LanverexRuntime.service().undo() ? "Undid last change" : "Nothing to undo");
        } else if ("hud".equals(mode)) {
            // The flag is flipped in place and saved before the toast reads it back, so the
            // message reports the new state.
            LanverexRuntime.service().config().hudEnabled = !LanverexRuntime.service().config().hudEnabled;
            LanverexRuntime.service().save();
            LanverexRuntime.toast(LanverexRuntime.service().config().hudEnabled ? "HUD visible" : "HUD hidden");
        } else {
            sender.func_145747_a(new ChatComponentText("\u00a7dTallymark \u00a77" + func_71518_a(sender)));
        }
    }

    @Override
    public List<String> func_180525_a(ICommandSender sender, String[] args, BlockPos pos) {
        // Only the main names are offered, not aliases such as studio, + or -, and any position
        // after the first word returns null.
        return args.length == 1
                ? func_175762_a(args, Arrays.asList("open", "layout", "add", "sub", "next", "prev", "undo", "hud"))
                : null;
    }
}
