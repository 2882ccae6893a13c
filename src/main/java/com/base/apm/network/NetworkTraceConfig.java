/*
 * Holds the switches and batch size that decide which network requests get reported. Instances
 * come only from the Builder, which fills one object in place and hands out that same object, so
 * setter calls made after build still change it.
 */
package com.base.apm.network;

public class NetworkTraceConfig {

    public static final int DEFAULT_AGGREGATION_NUM = 2;

    public int aggregationNum = DEFAULT_AGGREGATION_NUM;

    public boolean traceNetSuccessEnable = false;

    public boolean traceNetFailEnable = false;

    private NetworkTraceConfig() {
    }

    public static class Builder {

        private NetworkTraceConfig config;

        public Builder() {
            config = new NetworkTraceConfig();
        }

        public NetworkTraceConfig build() {
            return config;
        }

        /**
         * @param aggregationNum 聚合上报条数
         */
        public Builder setAggregationNum(int aggregationNum) {
            // Non-positive values fall back to the default, e.g. 0 or -3 gives 2; the value is how
            // many successful records are collected before one batch is sent.
            config.aggregationNum = aggregationNum > 0 ? aggregationNum : DEFAULT_AGGREGATION_NUM;
            return this;
        }

        /**
         * @param enable 是否监听失败的网络请求，true代表监听
         */
        public Builder traceNetFailEnable(boolean enable) {
            config.traceNetFailEnable = enable;
            return this;
        }

        /**
         * @param enable 是否监听成功的网络请求，true代表监听
         */
        public Builder traceNetSuccessEnable(boolean enable) {
            config.traceNetSuccessEnable = enable;
            return this;
        }
    }
}
