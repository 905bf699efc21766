/*
 * Holds one instance of this class, created lazily when getInstance first loads the nested holder
 * class.
 */
package com.allatia.netframe;

public class FlashBikeNet {
    private static class SingleClass{
        private static final FlashBikeNet INSTANCE = new FlashBikeNet();
    }
    public static  FlashBikeNet getInstance(){
        return SingleClass.INSTANCE;
    }
}
