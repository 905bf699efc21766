/*
 * Opens the photo pager with three file URIs and position 2. It checks that the pager starts on
 * that photo and that the confirm button sets result code 101 with the shown position in the "pos"
 * extra.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.widget.PhotoViewViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class ImagePageActivityTest extends JobTestBase {

    /** The pager opens on the photo given, and its confirm button hands back the photo shown. */
    @Test
    public void showsTheGivenPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePageActivity.class)
                .putStringArrayListExtra("mList", new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")))
                .putExtra("pos", 2);
        ImagePageActivity page = Robolectric.buildActivity(ImagePageActivity.class, intent).setup().get();
        PhotoViewViewPager pager = (PhotoViewViewPager) page.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        page.findViewById(R.id.layoutRight).performClick();
        assertEquals(101, shadowOf(page).getResultCode());
        // The -1 default would show if the result carried no "pos".
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("pos", -1));
    }
}
