package com.gs.android.base.utils

import com.google.gson.Gson

class JsonClient private constructor() {

    /**
     * The holder is initialised on the first read of instance. All callers then share that one
     * Gson.
     */
    private object SingletonHolder {
        val holder = Gson()
    }

    companion object {
        val instance: Gson
            get() {
                return SingletonHolder.holder;
            }
    }

}
