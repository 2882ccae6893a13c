package com.base.apm.report;

import java.util.Map;

/**
 * What a plugin found. Types: 1 Java crash, 5 failed request, 6 batch of successful requests.
 */
public class Issue {
    private int type;
    private Map<String, String> extensions;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, String> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, String> extensions) {
        this.extensions = extensions;
    }
}
