/*
 * The base result callback; ProgressSubscriber hands each emitted value to onNext.
 */
package com.allatia.netframe.interfaces;

public interface RxProgressSubscriberListener<T> {

    void onNext(T t);
}
