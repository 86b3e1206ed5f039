package com.apptimize;


class TypeHandler implements Mapper<Object,Object> {
    static TypeHandler create(Tracker tracker) { return null; }
    Mapper mapperFor(String key) { return null; }
}
