/*
 * Callbacks for enrollment in a variant and for unenrollment, with its reason.
 */
package com.apptimize;


public interface UnenrollmentListener {
    void onUnenrolled(ExperimentInfo info, Apptimize.UnenrollmentReason reason) ;
    void onEnrolled(ExperimentInfo info) ;
}
