package com.apptimize;

import android.view.View;
import java.util.Map;

class ViewPropertyContext implements MatchContext {
    ViewPropertyContext(BindingRegistry registry, View view, Map<BindingKey<?,?,?>,Object> overrides) {
    }
}
