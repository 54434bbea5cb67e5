/*
 * A fixed-size texture: on load it passes its own id from func_110552_b, along with the width and
 * height given at construction, to TextureUtil.func_110991_a, and it ignores the resource manager.
 */
package dev.lanverex.ui;

import java.io.IOException;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.resources.IResourceManager;

/** Screen-sized texture for the exit snapshot. */
public final class ExitSnapshotTexture extends AbstractTexture {
    private final int width;
    private final int height;

    public ExitSnapshotTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public void func_110551_a(IResourceManager manager) throws IOException {
        TextureUtil.func_110991_a(func_110552_b(), width, height);
    }
}
