package com.apptimize;


public class RenderContext {
}
