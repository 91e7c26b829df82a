/*
 * Empty callback base; subclasses override only the outcomes they handle.
 */
package com.brabefen.mrstudio.util;

public class ResultCallback {
    public void onSuccess(String result) {}
    public void onError(String reason) {}
    public void onCancel(String reason) {}
}
