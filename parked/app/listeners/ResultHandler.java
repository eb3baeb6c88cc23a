/*
 * Callback contract that receives a DownloadErrorInfo when a result is reported.
 */
package app.listeners;

public interface ResultHandler {
    void onResult(DownloadErrorInfo errorInfo);
}
