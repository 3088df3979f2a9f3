package me.lanvitia.lib.network.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Delivers the results of Observable calls on the main thread. The Observable itself comes from
 * the next factory; other return types, such as Call, are left to the next factories.
 */
public class ObserveOnMainCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Observable<?>> delegate =
                (CallAdapter<Object, Observable<?>>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Observable<?>>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Observable<?> adapt(Call<Object> call) {
                return delegate.adapt(call).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
