/*
 * Checked exception holding an Engine; its only constructor is private, so only this class can
 * create one.
 */
package com.apptimize;

@SuppressWarnings("serial")
class ConfigException extends Exception {
    final Engine engine;

    private ConfigException(Engine engine) {
        this.engine = engine;
    }
}
