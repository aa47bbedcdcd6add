/**
 * Stand-in for the iFlytek speech SDK's InitListener, which no registry serves: told the result
 * code (0 = success) once an engine is set up.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
