/*
 * Presents a native vector of CallMediaInfo records as a Java List through a native pointer,
 * forwarding each list operation to a pjsua2JNI call. The private do* methods make the native
 * calls, and the public AbstractList overrides delegate to them. Structural changes (add, remove,
 * removeRange) bump modCount so AbstractList iterators can detect them. The ownership flag decides
 * whether delete frees the native vector.
 */
package com.quadatro.voip.core;

import java.util.AbstractList;
import java.util.RandomAccess;

public  class CallMediaInfoVector extends AbstractList<CallMediaInfo> implements RandomAccess {

  /**
   * Native address of the vector; zero after delete, and passed to every native call.
   */
  private transient long swigCPtr;
  /**
   * Only when true does delete free the native vector; wrappers built with false just borrow it.
   */
  protected transient boolean swigCMemOwn;

  public CallMediaInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CallMediaInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before freeing and zeroes the pointer in both cases, so a later
   * finalize or a second delete never frees the same vector twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_CallMediaInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  private void doAdd(CallMediaInfo x) {pjsua2JNI.CallMediaInfoVector_doAdd__SWIG_0(swigCPtr, this, CallMediaInfo.getCPtr(x), x);}
  private void doAdd(int index, CallMediaInfo x) {pjsua2JNI.CallMediaInfoVector_doAdd__SWIG_1(swigCPtr, this, index, CallMediaInfo.getCPtr(x), x);}
  /**
   * The removed element comes back as an owning wrapper, so its native memory is released when
   * that wrapper is deleted.
   */
  private CallMediaInfo doRemove(int index) {return new CallMediaInfo(pjsua2JNI.CallMediaInfoVector_doRemove(swigCPtr, this, index), true);}
  private void doRemoveRange(int fromIndex, int toIndex) {pjsua2JNI.CallMediaInfoVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);}
  private int doSize() {return pjsua2JNI.CallMediaInfoVector_doSize(swigCPtr, this);}
  // The returned element refers into the native vector and does not own its memory.
  private CallMediaInfo doGet(int index) {return new CallMediaInfo(pjsua2JNI.CallMediaInfoVector_doGet(swigCPtr, this, index), false);}
  /**
   * Returns the previous element as an owning wrapper; set is not structural, so modCount is left
   * unchanged.
   */
  private CallMediaInfo doSet(int index, CallMediaInfo val) {return new CallMediaInfo(pjsua2JNI.CallMediaInfoVector_doSet(swigCPtr, this, index, CallMediaInfo.getCPtr(val), val), true);}

  public CallMediaInfoVector(Iterable<CallMediaInfo> elements) {
    this();
    for (CallMediaInfo element : elements) {
      this.add(element);
    }
  }

  public CallMediaInfoVector(CallMediaInfo[] array) {
    this();

    // Reserves room for the whole array before the per-element adds.
    reserve(array.length);
    for (CallMediaInfo e : array) {
      add(e);
    }
  }

  public boolean isEmpty() {
    return pjsua2JNI.CallMediaInfoVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    pjsua2JNI.CallMediaInfoVector_clear(swigCPtr, this);
  }

  public long capacity() {
    return pjsua2JNI.CallMediaInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    pjsua2JNI.CallMediaInfoVector_reserve(swigCPtr, this, n);
  }

  public CallMediaInfoVector() {
    this(pjsua2JNI.new_CallMediaInfoVector__SWIG_0(), true);
  }

  public CallMediaInfoVector(CallMediaInfoVector other) {
    this(pjsua2JNI.new_CallMediaInfoVector__SWIG_1(CallMediaInfoVector.getCPtr(other), other), true);
  }

  public CallMediaInfoVector(int count, CallMediaInfo value) {
    this(pjsua2JNI.new_CallMediaInfoVector__SWIG_2(count, CallMediaInfo.getCPtr(value), value), true);
  }

  public CallMediaInfo get(int index) {
    return doGet(index);
  }

  public CallMediaInfo set(int index, CallMediaInfo val) {
    return doSet(index, val);
  }

  public boolean add(CallMediaInfo obj) {
    // Incrementing modCount before the native change makes an iterator already in progress fail
    // fast instead of walking a changed vector.
    modCount++;
    doAdd(obj);
    return true;
  }

  public void add(int index, CallMediaInfo obj) {
    modCount++;
    doAdd(index, obj);
  }

  public CallMediaInfo remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

}
