// Stand-in for the game's resource manager, written for the stand-in game in stubs/ (no resource packs).
package net.minecraft.client.resources;

public interface IResourceManager {}
