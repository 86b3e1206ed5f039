/*
 * Two yes-or-no answers about sampling: whether to skip it, and whether enabled is preferred.
 */
package com.apptimize;


public interface SamplingPolicy {
    boolean skipsSampling() ;
    boolean prefersEnabled() ;
}
