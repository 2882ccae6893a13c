package com.base.router.launcher;

import android.content.Context;

/**
 * A service reached through a Router path. The Router makes one instance per path and calls init
 * once, with the application context, before handing it out.
 */
public interface IProvider {

    void init(Context context);
}
