package org.cocos2dx.lib;

/**
 * Receives download progress as current, total and requestTotal values.
 */
interface DownloadListener {
    void onProgress(final long current, final long total, final long requestTotal);
}
