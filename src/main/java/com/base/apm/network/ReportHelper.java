/*
 * Turns network request records into issues for the network plugin. Successful records wait in one
 * static list shared by all callers, and additions, copies and clears lock on that list. Once the
 * list reaches the configured aggregation number, it is copied, cleared and sent as a batch on the
 * Skynet handler thread. Failed records go out one at a time on that thread, and flush drains any
 * remaining successes.
 */
package com.base.apm.network;

import com.base.apm.Skynet;
import com.base.apm.report.Issue;
import com.base.apm.util.SkynetHandlerThread;
import com.base.apm.util.SkynetLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportHelper {
    /**
     * Pending successful records shared across threads; additions, copies and clears lock on this
     * list.
     */
    private static List<RequestRecordBean> requestRecordBeanList = new ArrayList<>();

    /**
     * Runs on the caller's thread and keys each record's JSON string by its position in the
     * drained copy, e.g. three records give keys 0, 1 and 2; a null entry leaves its index unused.
     */
    public static void flush() {
        NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
        if (networkPlugin != null && requestRecordBeanList.size() > 0) {
            List<RequestRecordBean> reportRequestRecordBeanList;
            reportRequestRecordBeanList = new ArrayList<>(requestRecordBeanList.size());
            // Copying and clearing under the same lock that report uses puts a concurrently added
            // record in this flush or in a later batch, never in both.
            synchronized (requestRecordBeanList) {
                reportRequestRecordBeanList.addAll(requestRecordBeanList);
                requestRecordBeanList.clear();
            }
            Map<String, String> extensionMap = new HashMap<>();
            for (int i = 0; i < reportRequestRecordBeanList.size(); i++) {
                RequestRecordBean iRequestRecordBean = reportRequestRecordBeanList.get(i);
                if (null != iRequestRecordBean) {
                    extensionMap.put(String.valueOf(i), iRequestRecordBean.toJsonString());
                }
            }

            Issue issue = new Issue();
            issue.setType(6);
            issue.setExtensions(extensionMap);
            networkPlugin.onDetectIssue(issue);
        }
    }

    /**
     * bean must be non-null, since its isSuccess flag is read before anything is posted.
     */
    public static void report(final RequestRecordBean bean) {
        if (!Skynet.isInstalled()) {
            SkynetLog.e("ReportHelper", "Skynet has not inited, can not do report");
            return;
        }
        NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
        if (networkPlugin == null) {
            return;
        }
        if (bean.isSuccess) {
            if (!networkPlugin.getNetworkTraceConfig().traceNetSuccessEnable) {
                return;
            }
            List<RequestRecordBean> reportRequestRecordBeanList;
            synchronized (requestRecordBeanList) {
                requestRecordBeanList.add(bean);
                // With aggregationNum 2, the first success leaves one record buffered and returns;
                // the second brings the size to 2, so both are copied out and the buffer is
                // emptied.
                if (requestRecordBeanList.size() < networkPlugin.getNetworkTraceConfig().aggregationNum) {
                    return;
                } else {
                    reportRequestRecordBeanList = new ArrayList<>(requestRecordBeanList.size());
                    reportRequestRecordBeanList.addAll(requestRecordBeanList);
                    requestRecordBeanList.clear();
                }
            }
            SkynetHandlerThread.getDefaultHandler().post(new BatchReportRunnable(reportRequestRecordBeanList));
        } else {
            if (!networkPlugin.getNetworkTraceConfig().traceNetFailEnable) {
                return;
            }
            // Failures skip the buffer and become a single type 5 issue whose extensions are the
            // record's flat map.
            SkynetHandlerThread.getDefaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The plugin is looked up again on the handler thread, and the issue is
                    // dropped if it is absent.
                    NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
                    if (networkPlugin != null) {
                        if (null != bean) {
                            SkynetLog.d("ReportHelper", bean.toString());
                            Issue issue = new Issue();
                            issue.setType(5);
                            issue.setExtensions(bean.toMap());
                            networkPlugin.onDetectIssue(issue);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one batch as a type 6 issue whose only extension, requestResultSet, is a JSON array of
     * the records; report builds a fresh list for each batch it posts.
     */
    static class BatchReportRunnable implements Runnable {
        private List<RequestRecordBean> beans;

        public BatchReportRunnable(List<RequestRecordBean> data) {
            beans = data;
        }

        @Override
        public void run() {
            NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
            if (networkPlugin != null) {
                if (beans.size() > 0) {

                    Map<String, String> extensionMap = new HashMap<>();
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < beans.size(); i++) {
                        RequestRecordBean iRequestRecordBean = beans.get(i);
                        if (null != iRequestRecordBean) {
                            jsonArray.put(iRequestRecordBean.toJSONObject());
                        }
                    }
                    extensionMap.put("requestResultSet", jsonArray.toString());

                    Issue issue = new Issue();
                    issue.setType(6);
                    issue.setExtensions(extensionMap);
                    networkPlugin.onDetectIssue(issue);
                }
            }
        }
    }
}
