package com.zaltevio.face.nativecode.facial_action;

/**
 * Opaque int pointer that never owns memory. getCPtr maps null to 0.
 */
public class SWIGTYPE_p_int {
    private transient long swigCPtr;

    protected SWIGTYPE_p_int(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_int() {
        swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_int obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
