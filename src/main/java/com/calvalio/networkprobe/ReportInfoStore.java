package com.calvalio.networkprobe;

import com.calvalio.networkprobe.bean.ReportInfoBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Timings of OkHttp calls, keyed by request URL.
 */
public class ReportInfoStore {
    private static final ConcurrentHashMap<String, ReportInfoBean> REPORT_INFOS = new ConcurrentHashMap<>();

    public static ReportInfoBean getReportInfo(String url) {
        return REPORT_INFOS.computeIfAbsent(url, key -> new ReportInfoBean());
    }

    /**
     * Takes the entry out once a task has read it, so the next call to the same URL starts empty.
     */
    public static ReportInfoBean remove(String url) {
        return REPORT_INFOS.remove(url);
    }
}
