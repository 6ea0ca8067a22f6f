package com.dev.alamin.dto;

import java.util.Map;

/**
 * The payment server's answer: {"success": bool, "data": {...}}.
 */
public class GenericResp {
    private boolean success;
    private Map<String, Object> data;

    public boolean isSuccess() {
        return success;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
