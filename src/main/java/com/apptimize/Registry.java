package com.apptimize;


class Registry implements EventListener {
    Registry(ConfigManager manager, Object syntheticAccessTag) {
    }
}
