package com.apptimize;

import java.util.Map;

class Maps {
    static boolean sameEntries(Map<String,Object> a, Map<String,Object> b) { return false; }
}
