/*
 * Stand-in for the iFlytek speech service client (a vendor jar no registry serves): an engine
 * module, as handed to InitListener.
 */
package com.iflytek.speech;

public interface ISpeechModule {
}
