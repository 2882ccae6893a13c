package com.base.facebook;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Result of a Facebook share started by FaceBookShare.
 */
public interface IShare {

    void onCancel();

    void onError(FacebookException error);

    void onSuccess(Sharer.Result result);
}
