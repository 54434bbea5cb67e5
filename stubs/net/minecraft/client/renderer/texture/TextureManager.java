// Stand-in for the game's texture manager, written for the stand-in game in stubs/.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<ResourceLocation, AbstractTexture>();
    private final IResourceManager resources = new IResourceManager() {};

    /** Loads the texture and keeps it under the name; false when loading fails. */
    public boolean func_110579_a(ResourceLocation name, AbstractTexture texture) {
        try {
            texture.func_110551_a(resources);
        } catch (IOException ex) {
            return false;
        }
        textures.put(name, texture);
        return true;
    }

    public void func_110577_a(ResourceLocation name) {
        AbstractTexture texture = textures.get(name);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture == null ? 0 : texture.func_110552_b());
    }

    public void func_147645_c(ResourceLocation name) {
        AbstractTexture texture = textures.remove(name);
        if (texture != null) texture.delete();
    }

    /** Whether a texture is held under the name. */
    public boolean has(ResourceLocation name) { return textures.containsKey(name); }
}
