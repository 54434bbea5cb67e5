// Stand-in for the game's texture base, written for the stand-in game in stubs/.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.client.resources.IResourceManager;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture {
    private int glTextureId = -1;

    /** The GL texture id, made on first use. */
    public int func_110552_b() {
        if (glTextureId == -1) glTextureId = GL11.glGenTextures();
        return glTextureId;
    }

    public abstract void func_110551_a(IResourceManager manager) throws IOException;

    void delete() {
        if (glTextureId != -1) GL11.glDeleteTextures(glTextureId);
        glTextureId = -1;
    }
}
