package com.apptimize;

/**
 * What render nodes are drawn in.
 */
public class RenderContext {
}
