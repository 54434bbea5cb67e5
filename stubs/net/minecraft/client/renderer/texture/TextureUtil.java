// Stand-in for the game's texture helper, written for the stand-in game in stubs/.
package net.minecraft.client.renderer.texture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

public class TextureUtil {
    /** Binds the id and gives it an empty RGBA image of the size. */
    public static void func_110991_a(int id, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
    }
}
