// Stand-in for AndroidPicturePicker's GlideEngine (not served): the picker's image loader; no gallery grid is drawn here, so it loads nothing.
package io.valuesfeng.picker.engine;

public class GlideEngine {
}
