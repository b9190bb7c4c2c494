// Stand-in for the Easemob chat SDK's CloudOperationCallback: the progress and outcome of a
// file transfer.
package com.easemob.cloud;

public interface CloudOperationCallback {

    /** The transfer finished; the argument is the local file path. */
    void onSuccess(String result);

    void onError(String message);

    /** Percent done, 0 to 100. */
    void onProgress(int progress);
}
