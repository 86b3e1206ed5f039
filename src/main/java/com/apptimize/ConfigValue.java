package com.apptimize;


class ConfigValue<T> {
    ConfigValue(T initial) {
    }
    static <T> void setParser(ConfigValue<T> value, StringParser<T> parser) {}
    static <T> void setSpecifier(ConfigValue<T> value, Setting<T> specifier) {}
    static <T> StringParser<T> getParser(ConfigValue<T> value) { return null; }
    static <T> Setting<T> getSpecifier(ConfigValue<T> value) { return null; }
}
