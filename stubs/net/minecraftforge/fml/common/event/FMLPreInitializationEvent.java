// Stand-in for Forge's pre-init event, written for the stand-in game in stubs/.
package net.minecraftforge.fml.common.event;

public class FMLPreInitializationEvent {}
