package com.apptimize;


class TypeMapper {
    static <T> Mapper<T,T> forType(Class<T> type) { return null; }
}
