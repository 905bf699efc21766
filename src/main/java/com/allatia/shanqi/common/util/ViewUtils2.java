/*
 * Finds child views, either directly or through a per-parent cache kept in the parent's tag.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;

public class ViewUtils2 {

    //以View的tag缓存查找过的子View
    @NonNull
    public static <T extends View> T findViewCached(@NonNull View parent, int id) {

        // The parent's tag must be unused or already hold this cache, because any other tag object
        // fails this cast.
        SparseArray<View> cachedViews = (SparseArray<View>) parent.getTag();

        if (cachedViews == null) {

            cachedViews = new SparseArray<>();

            parent.setTag(cachedViews);
        }

        View cachedView = cachedViews.get(id);

        // A missing view is stored as null, so it is looked up again on the next call.
        if (cachedView == null) {

            cachedView = parent.findViewById(id);

            cachedViews.put(id, cachedView);
        }

        return (T) cachedView;
    }

    @NonNull
    public static <T extends View> T findView(@NonNull View parent, int id) {

        View view = parent.findViewById(id);

        return (T) view;
    }

}
