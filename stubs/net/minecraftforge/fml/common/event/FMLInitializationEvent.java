// Stand-in for Forge's init event, written for the stand-in game in stubs/.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {}
