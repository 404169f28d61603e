/*
 * Wraps a native DTMF-send parameter record, reading and writing its digits, duration and method
 * fields through pjsua2JNI calls that take the held pointer. The no-argument constructor allocates
 * a record this wrapper owns, and delete frees it at most once.
 */
package com.quadatro.voip.core;

public class CallSendDtmfParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CallSendDtmfParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CallSendDtmfParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free and zeroes the pointer, so finalize after an explicit
   * delete does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_CallSendDtmfParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getDigits() {
    return pjsua2JNI.CallSendDtmfParam_digits_get(swigCPtr, this);
  }

  public long getDuration() {
    return pjsua2JNI.CallSendDtmfParam_duration_get(swigCPtr, this);
  }

  public int getMethod() {
    return pjsua2JNI.CallSendDtmfParam_method_get(swigCPtr, this);
  }

  public void setDigits(String value) {
    pjsua2JNI.CallSendDtmfParam_digits_set(swigCPtr, this, value);
  }

  public void setDuration(long value) {
    pjsua2JNI.CallSendDtmfParam_duration_set(swigCPtr, this, value);
  }

  public void setMethod(int value) {
    pjsua2JNI.CallSendDtmfParam_method_set(swigCPtr, this, value);
  }

  public CallSendDtmfParam() {
    this(pjsua2JNI.new_CallSendDtmfParam(), true);
  }

}
