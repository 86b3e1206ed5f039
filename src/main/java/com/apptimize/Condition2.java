package com.apptimize;

import java.util.List;
import org.json.JSONArray;

public abstract class Condition2 {
    public static JSONArray serialize(List<Condition2> path) { return null; }
    public int matchScore(Condition2 other, MatchContext context) { return 0; }
}
