package com.apptimize;

import android.graphics.drawable.Drawable;

public abstract class RenderNode {
    public RenderNode(RenderContext context) {
    }
    abstract void render(Handle handle) ;
    abstract Drawable createDrawable(RenderNode parent) ;
    abstract String getName() ;
}
