/*
 * Adds error delivery to the result callback; ProgressSubscriber forwards its onError here.
 */
package com.allatia.netframe.interfaces;

public interface RxProgressSubscriberAllListener<T>extends RxProgressSubscriberListener<T>{

    void onError(Throwable e);
}
