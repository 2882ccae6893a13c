// Stand-in for the Facebook SDK (facebook-core): the outcome of a login or share dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
