/**
 * Stand-in for the iFlytek speech SDK's SpeechError, which no registry serves: a speech failure.
 * The stand-in engine never fails, so none is ever made.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
