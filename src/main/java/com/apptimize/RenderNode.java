/*
 * Each node keeps the RenderContext it was built with, renders into a handle, makes a drawable for
 * a parent and names itself.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A node of a rendered value.
 */
public abstract class RenderNode {
    final RenderContext context;

    public RenderNode(RenderContext context) {
        this.context = context;
    }

    abstract void render(Handle handle);

    abstract Drawable createDrawable(RenderNode parent);

    abstract String getName();
}
