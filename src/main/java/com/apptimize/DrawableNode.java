package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableNode extends RenderNode  {
    private final static String name;
    private BitmapDrawable drawable;

    static {
        // the text is stored XOR-encoded and decoded on class load
        char[] chars = "".toCharArray();
        int[] key = {78, 52, 86, 85, 3};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        name = new String(chars).intern();
    }

    public DrawableNode(final RenderContext renderContext, final BitmapDrawable drawable) {
        super(renderContext);
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    /**
     * Renders the output.
     */
    @Override
    public void render(Handle handle) {
        handle.setDrawable(drawable);
    }

    /**
     * Creates a visual representation of the node.
     */
    @Override
    public Drawable createDrawable(RenderNode parent) {
        return drawable;
    }

    /**
     * Gets the name of the node.
     */
    @Override
    public String getName() {
        return name;
    }
}
