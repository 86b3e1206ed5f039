package com.apptimize;


class ChainedVisitor extends DefaultEventVisitor {
    ChainedVisitor(ConfigValueVisitor first, ConfigValueVisitor second) {
    }
}
