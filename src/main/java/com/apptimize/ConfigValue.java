package com.apptimize;


/** A registered entry of a {@link LocalStore}: the setting and the parser of its stored text. */
class ConfigValue<T> {
    private StringParser<T> parser;
    private Setting<T> specifier;

    /**
     * initial is not stored; parser and specifier stay null until the static setters are called.
     */
    ConfigValue(T initial) {
    }
    static <T> void setParser(ConfigValue<T> value, StringParser<T> parser) { value.parser = parser; }
    static <T> void setSpecifier(ConfigValue<T> value, Setting<T> specifier) { value.specifier = specifier; }
    static <T> StringParser<T> getParser(ConfigValue<T> value) { return value.parser; }
    static <T> Setting<T> getSpecifier(ConfigValue<T> value) { return value.specifier; }
}
