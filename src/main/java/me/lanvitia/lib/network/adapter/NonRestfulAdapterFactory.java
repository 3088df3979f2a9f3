package me.lanvitia.lib.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * The place for adapting the calls of non-RESTful APIs. The app's APIs are RESTful, so it handles
 * none and passes every return type on to the next factory.
 */
public class NonRestfulAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
