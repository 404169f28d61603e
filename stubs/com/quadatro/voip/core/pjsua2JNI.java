/*
 * Stand-in for the pjsua2 (PJSIP) SWIG native bridge pjsua2JNI. There is no native library here:
 * each "native" object is a Java object kept in a handle table, and the statics that the SWIG
 * proxies CallMediaInfoVector and CallSendDtmfParam call work on those objects.
 */
package com.quadatro.voip.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class pjsua2JNI {

    private static final HashMap<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    /** Nothing native to load. */
    public static void load() {
    }

    static synchronized long register(Object o) {
        long h = nextHandle++;
        handles.put(h, o);
        return h;
    }

    static synchronized Object lookup(long handle) {
        return handles.get(handle);
    }

    static synchronized void release(long handle) {
        handles.remove(handle);
    }

    @SuppressWarnings("unchecked")
    private static List<Long> vector(long cPtr) {
        return (List<Long>) lookup(cPtr);
    }

    /** The vector keeps its own copy of the element, like the native std::vector. */
    private static long copyOf(long elementPtr) {
        return CallMediaInfo.copyHandle(elementPtr);
    }

    public static long new_CallMediaInfoVector__SWIG_0() {
        return register(new ArrayList<Long>());
    }

    public static long new_CallMediaInfoVector__SWIG_1(long otherPtr, CallMediaInfoVector other) {
        ArrayList<Long> list = new ArrayList<>();
        for (Long e : vector(otherPtr)) list.add(copyOf(e));
        return register(list);
    }

    public static long new_CallMediaInfoVector__SWIG_2(int count, long valuePtr, CallMediaInfo value) {
        ArrayList<Long> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(copyOf(valuePtr));
        return register(list);
    }

    public static void delete_CallMediaInfoVector(long cPtr) {
        for (Long e : vector(cPtr)) release(e);
        release(cPtr);
    }

    public static void CallMediaInfoVector_doAdd__SWIG_0(long cPtr, CallMediaInfoVector self, long xPtr, CallMediaInfo x) {
        vector(cPtr).add(copyOf(xPtr));
    }

    public static void CallMediaInfoVector_doAdd__SWIG_1(long cPtr, CallMediaInfoVector self, int index, long xPtr, CallMediaInfo x) {
        vector(cPtr).add(index, copyOf(xPtr));
    }

    public static long CallMediaInfoVector_doRemove(long cPtr, CallMediaInfoVector self, int index) {
        return vector(cPtr).remove(index);
    }

    public static void CallMediaInfoVector_doRemoveRange(long cPtr, CallMediaInfoVector self, int fromIndex, int toIndex) {
        vector(cPtr).subList(fromIndex, toIndex).clear();
    }

    public static int CallMediaInfoVector_doSize(long cPtr, CallMediaInfoVector self) {
        return vector(cPtr).size();
    }

    public static long CallMediaInfoVector_doGet(long cPtr, CallMediaInfoVector self, int index) {
        return vector(cPtr).get(index);
    }

    public static long CallMediaInfoVector_doSet(long cPtr, CallMediaInfoVector self, int index, long valPtr, CallMediaInfo val) {
        return vector(cPtr).set(index, copyOf(valPtr));
    }

    public static boolean CallMediaInfoVector_isEmpty(long cPtr, CallMediaInfoVector self) {
        return vector(cPtr).isEmpty();
    }

    public static void CallMediaInfoVector_clear(long cPtr, CallMediaInfoVector self) {
        vector(cPtr).clear();
    }

    public static long CallMediaInfoVector_capacity(long cPtr, CallMediaInfoVector self) {
        return vector(cPtr).size();
    }

    public static void CallMediaInfoVector_reserve(long cPtr, CallMediaInfoVector self, long n) {
        ((ArrayList<Long>) vector(cPtr)).ensureCapacity((int) n);
    }

    /** Fields of the native pjsua2 CallSendDtmfParam. */
    static class DtmfFields {
        String digits = "";
        long duration = 160;
        int method;
    }

    private static DtmfFields dtmf(long cPtr) {
        return (DtmfFields) lookup(cPtr);
    }

    public static long new_CallSendDtmfParam() {
        return register(new DtmfFields());
    }

    public static void delete_CallSendDtmfParam(long cPtr) {
        release(cPtr);
    }

    public static String CallSendDtmfParam_digits_get(long cPtr, CallSendDtmfParam self) {
        return dtmf(cPtr).digits;
    }

    public static void CallSendDtmfParam_digits_set(long cPtr, CallSendDtmfParam self, String value) {
        dtmf(cPtr).digits = value;
    }

    public static long CallSendDtmfParam_duration_get(long cPtr, CallSendDtmfParam self) {
        return dtmf(cPtr).duration;
    }

    public static void CallSendDtmfParam_duration_set(long cPtr, CallSendDtmfParam self, long value) {
        dtmf(cPtr).duration = value;
    }

    public static int CallSendDtmfParam_method_get(long cPtr, CallSendDtmfParam self) {
        return dtmf(cPtr).method;
    }

    public static void CallSendDtmfParam_method_set(long cPtr, CallSendDtmfParam self, int value) {
        dtmf(cPtr).method = value;
    }
}
