package com.zaltevio.face.nativecode.facial_action;

/**
 * Opaque pointer holder. It never frees the pointer, and futureUse is ignored.
 */
public class SWIGTYPE_p_ficus__Rect2D {
    private transient long swigCPtr;

    protected SWIGTYPE_p_ficus__Rect2D(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_ficus__Rect2D() {
        swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_ficus__Rect2D obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
