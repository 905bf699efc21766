// Stand-in for AndroidPicturePicker's picker screen (the gallery is a device): it returns the pictures a run or test handed it.
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * No gallery is shown: the screen answers at once with the Uris last given to setPictures, at
 * most the count asked for, or with RESULT_CANCELED when none were given.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_COUNT = "picker.count";
    public static final String EXTRA_RESULT = "picker.result";

    private static final ArrayList<Uri> pictures = new ArrayList<>();

    /** What the gallery holds for the next picks. */
    public static synchronized void setPictures(List<Uri> uris) {
        pictures.clear();
        pictures.addAll(uris);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        ArrayList<Uri> picked;
        synchronized (PickerActivity.class) {
            picked = new ArrayList<>(pictures.subList(0, Math.min(count, pictures.size())));
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, picked));
        }
        finish();
    }
}
