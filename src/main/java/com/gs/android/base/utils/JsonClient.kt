package com.gs.android.base.utils

import copy.google.json.JSON

class JsonClient private constructor() {

    /**
     * The holder is initialised on the first read of instance. All callers then share that one
     * JSON.
     */
    private object SingletonHolder {
        val holder = JSON()
    }

    companion object {
        val instance: JSON
            get() {
                return SingletonHolder.holder;
            }
    }

}
