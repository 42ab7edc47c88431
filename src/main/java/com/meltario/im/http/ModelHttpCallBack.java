/*
 * Turns a reply into an instance of the subclass's type argument and hands results to the main
 * thread. parseNetworkResponse decodes on the calling thread and then posts onSuccess; postFail
 * posts onFail. The model class is found by reflection on the direct superclass, so a subclass
 * must name a concrete class for T, e.g. new ModelHttpCallBack<Foo>() { ... }.
 */
package com.meltario.im.http;

import android.os.Handler;
import android.os.Looper;

import com.meltario.im.utils.GsonMapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把应答按泛型参数 T 的类型解析成模型，并在主线程回调 onSuccess / onFail。
 */
public abstract class ModelHttpCallBack<T> implements HttpCallBack<T> {

    /**
     * A single Handler on the main looper, shared by all instances.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    @SuppressWarnings("unchecked")
    public void parseNetworkResponse(String result) {
        // Decoding happens on the calling thread, so only the finished model crosses to the main
        // thread.
        final T model = (T) GsonMapper.getInstance().fromJson(result, getModelClass());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(model);
            }
        });
    }

    @Override
    public abstract void onSuccess(T obj);

    /**
     * 由 HttpWork 在后台线程调用，转到主线程的 onFail(String)。
     */
    void postFail(final String error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFail(error);
            }
        });
    }

    private Class getModelClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            // Reads T from the direct superclass declaration; a type variable or a parameterized
            // type there yields null.
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class) arg;
            }
        }
        return null;
    }
}
