package com.apptimize;


class PathFactory {
    static Condition2 create(Class<?> viewClass, String kind, Integer index) { return null; }
}
