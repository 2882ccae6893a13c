/*
 * HTTP methods a data collection request can use.
 */
package com.gs.android.dc.domain.model;

public enum HttpMethod {
    GET, POST
}
