/*
 * Adds a start hook; ProgressSubscriber calls it instead of showing its dialog.
 */
package com.allatia.netframe.interfaces;

public interface RxProgressSubscriberStartListener<T> extends RxProgressSubscriberAllListener<T>{

    void start();
}
