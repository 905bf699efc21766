// Stand-in for AndroidPicturePicker's Picker (not served): opens the picker screen for a result.
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;

import io.valuesfeng.picker.engine.GlideEngine;

public class Picker {

    private final Activity activity;
    private int count = 1;

    private Picker(Activity activity) {
        this.activity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    /** The most pictures that one pick returns. */
    public Picker count(int count) {
        this.count = count;
        return this;
    }

    /** There is no camera here: the flag is taken and changes nothing. */
    public Picker enableCamera(boolean enableCamera) {
        return this;
    }

    /**
     * The engine is ignored here, while the library's picker loads its thumbnails with it.
     */
    public Picker setEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_COUNT, count), requestCode);
    }
}
