/*
 * Carries one tracking record together with an int type that tells consumers whether to only write
 * it, report stored data, or do both. The type defaults to write-and-report, but both constructors
 * overwrite it.
 */
package com.base.trackingdata.mq;

import com.base.trackingdata.storage.database.BaseBean;

import java.io.Serializable;

public class EventMessage implements Serializable {
    public static final int TYPE_ONLY_WRITE =1;
    public static final int TYPE_REPORT_LOCAL=2;
    public static final int TYPE_WRITE_AND_REPORT=3;
    /**
     * Stays null when the type-only constructor is used.
     */
    private BaseBean baseBean;
    private int type = TYPE_WRITE_AND_REPORT;

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, BaseBean baseBean) {
        this.type = type;
        this.baseBean = baseBean;
    }

    public BaseBean getBaseBean() {
        return baseBean;
    }

    public int getType() {
        return type;
    }

    public void setBaseBean(BaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public void setType(int type) {
        this.type = type;
    }


}
