/*
 * Exposes a native integer vector through a raw handle, with sizes and capacities given as long
 * and element indexes as int. Each method forwards the handle and this wrapper to one static
 * native method, so the elements live only in native memory.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class VectorInt {
  private long swigCPtr;
  protected boolean swigCMemOwn;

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
   * Releases the native vector once, and only if this wrapper owns it; afterwards the handle is 0
   * and further delete calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_VectorInt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The two constructors call different native overloads, told apart by their suffix, and both
   * take ownership of the new vector.
   */
  public VectorInt() {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_VectorInt__SWIG_0(), true);
  }

  public VectorInt(long n) {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_VectorInt__SWIG_1(n), true);
  }

  public long size() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_size(swigCPtr, this);
  }

  public long capacity() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_isEmpty(swigCPtr, this);
  }

  public void clear() {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_clear(swigCPtr, this);
  }

  public void add(int x) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_add(swigCPtr, this, x);
  }

  /**
   * Reads element i on the native side; the index is an int, while size returns a long.
   */
  public int get(int i) {
    return image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    image_quality_validator_for_pair_verification_for_javaJNI.VectorInt_set(swigCPtr, this, i, val);
  }

}
