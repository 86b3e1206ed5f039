package com.apptimize;


public class VariantInstance extends ExperimentState {
    VariantInstance.ExperimentRef experiment;
    VariantInstance.Conditions conditions;
    void deactivate() {}
    public static interface ExperimentRef {
        String getId() ;
        String getName() ;
    }
    public static interface Conditions {
        void applyAttribute(String name, double value) ;
        void addAttribute(String name, double value) ;
    }
}
