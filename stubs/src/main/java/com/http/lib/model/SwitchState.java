// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: the outcome of a line switch
// that StringCallback.switchLines reports.
package com.http.lib.model;

public enum SwitchState {
    /** A backup host answered and was moved to the front of the host list. */
    SUCCESS,
    /** The backup hosts were tried and none answered. */
    FAILURE
}
