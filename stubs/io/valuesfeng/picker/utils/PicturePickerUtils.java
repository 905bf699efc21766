// Stand-in for AndroidPicturePicker's PicturePickerUtils (not served): reads the picked Uris from the picker screen's result.
package io.valuesfeng.picker.utils;

import android.content.Intent;
import android.net.Uri;

import io.valuesfeng.picker.PickerActivity;

import java.util.List;

public class PicturePickerUtils {

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
    }
}
