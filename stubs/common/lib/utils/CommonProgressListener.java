/*
 * Stand-in for the vendor's common.lib.utils (not served): told when a long task has finished.
 */
package common.lib.utils;

public interface CommonProgressListener {
    void onSuccess();
}
