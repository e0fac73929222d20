/*
 * Turns a SparseArray-based call into either a request for the subclass's own SparseArray or a
 * typed dispatch to applyFunction, and reports a fixed int through IntSupplier; objectValue
 * unwraps getter-style holders before its type check.
 */
package com.bytedance.sdk.openadsdk.mediation.t;

import android.util.SparseArray;

import com.byazt.bdi.o_2;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

public abstract class t_2 implements Function<SparseArray<Object>, Object>, IntSupplier {
   @Override
    public Object apply(SparseArray<Object> objectSparseArray) {
        ValueSet valueSet = o_2.t(objectSparseArray).z();
        int i = valueSet.intValue(-99999987, 0);
        Class clazz = valueSet.objectValue(-99999985, Class.class);
        // If the selector equals the special code, the call returns get(); otherwise the selector,
        // the ValueSet and the requested class go to applyFunction.
        return i == -99999986 ? this.get() : applyFunction(i, valueSet, clazz);
    }

    public abstract SparseArray<Object> get();

    public abstract <T> T applyFunction(int i, ValueSet valueSet, Class<T> clazz);

    @Override
    public int getAsInt() {
        return 7000;
    }

    public static <T> T objectValue(Object object, Class<T> clazz, T t) {
        if (object instanceof ValueSet.ValueGetter) {
            object = ((ValueSet.ValueGetter) object).get();
        } else if ((object instanceof Supplier) && !(object instanceof Function) && !(object instanceof ValueSet)) {
            object = ((Supplier) object).get();
        }
        return clazz.isInstance(object) ? (T) object : t;
    }
}
