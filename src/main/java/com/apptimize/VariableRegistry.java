package com.apptimize;

import java.util.List;
import java.util.Map;

class VariableRegistry {
    static Map<String,List<ApptimizeVar>> getAll() { return null; }
}
