package com.zaltevio.face.nativecode.facial_action;

/**
 * Java view of a native int vector. Every size, read and write goes through JNI.
 */
public class VectorInt {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorInt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorInt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native vector only when owned, and zeroes the pointer so that a repeated call does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_VectorInt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorInt() {
    this(facial_action_verifier_for_javaJNI.new_VectorInt__SWIG_0(), true);
  }

  public VectorInt(long n) {
    this(facial_action_verifier_for_javaJNI.new_VectorInt__SWIG_1(n), true);
  }

  public long size() {
    return facial_action_verifier_for_javaJNI.VectorInt_size(swigCPtr, this);
  }

  public long capacity() {
    return facial_action_verifier_for_javaJNI.VectorInt_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    facial_action_verifier_for_javaJNI.VectorInt_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return facial_action_verifier_for_javaJNI.VectorInt_isEmpty(swigCPtr, this);
  }

  public void clear() {
    facial_action_verifier_for_javaJNI.VectorInt_clear(swigCPtr, this);
  }

  public void add(int x) {
    facial_action_verifier_for_javaJNI.VectorInt_add(swigCPtr, this, x);
  }

  /**
   * Valid indexes run from 0 to size() - 1. The index is an int while size() returns a long.
   */
  public int get(int i) {
    return facial_action_verifier_for_javaJNI.VectorInt_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    facial_action_verifier_for_javaJNI.VectorInt_set(swigCPtr, this, i, val);
  }

}
