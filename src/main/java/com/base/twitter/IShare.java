package com.base.twitter;

/**
 * Result of a Twitter share started by TwitterShare.
 */
public interface IShare {

    void authFailure();

    void cancle();

    void failure();

    void success();
}
