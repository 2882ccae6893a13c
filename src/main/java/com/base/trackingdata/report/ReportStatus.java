/*
 * Callback pair that tells the caller whether one report attempt succeeded or failed.
 */
package com.base.trackingdata.report;

public interface ReportStatus {
    void reportSuccess();

    void reportFailure();
}
