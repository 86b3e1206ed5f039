package com.apptimize;


public interface ClassValues extends ViewNode {
}
