// Stand-in for the game's command interface, written for the stand-in game in stubs/.
package net.minecraft.command;

import java.util.List;

import net.minecraft.util.BlockPos;

public interface ICommand {
    String func_71517_b();
    String func_71518_a(ICommandSender sender);
    void func_71515_b(ICommandSender sender, String[] args) throws Exception;
    List<String> func_180525_a(ICommandSender sender, String[] args, BlockPos pos);
}
