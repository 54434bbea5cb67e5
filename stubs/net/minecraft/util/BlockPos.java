// Stand-in for the game's block position, written for the stand-in game in stubs/ (there is no world).
package net.minecraft.util;

public class BlockPos {}
