package com.apptimize;

import java.util.HashSet;

class SupportedTypeSet extends HashSet<String> {
}
