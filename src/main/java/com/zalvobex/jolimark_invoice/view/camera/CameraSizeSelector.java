/*
 * Chooses camera preview and picture sizes and offers list lookups for focus modes and picture
 * formats. Both choose methods sort the supported sizes by ascending width. They take the first
 * size at least as wide as the target whose width-to-height ratio lies within 0.2 of the screen
 * ratio, and fall back to the widest.
 */
package com.zalvobex.jolimark_invoice.view.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeSelector {
    private static CameraSizeSelector instance;
    private SizeComparator sizeComparator;

    private CameraSizeSelector() {
        sizeComparator = new SizeComparator();
    }

    public static CameraSizeSelector getInstance() {
        if (instance == null) {
            instance = new CameraSizeSelector();
            return instance;
        }
        return instance;
    }

    /**
     * Example: 1920x1080 gives 1.778, matching a screenProp of 1.778; 1280x800 gives 1.6, which is
     * 0.178 away and also matches.
     */
    private boolean isRatioMatch(Camera.Size size, float screenProp) {
        return Math.abs((size.width / (float) size.height) - screenProp) <= 0.2;
    }

    /**
     * Sorts choices in place. For 640x480, 1280x720 and 1920x1080 with target 1920 and ratio 1.778
     * it returns 1920x1080. If nothing qualifies, index equals the size and steps back to the
     * last, widest entry. An empty list leaves index at -1, so get throws.
     */
    public Camera.Size choosePreviewSize(List<Camera.Size> choices, int width, float screenProp) {
        Collections.sort(choices, sizeComparator);

        int index = 0;
        for (Camera.Size size : choices) {
            if (size.width >= width && isRatioMatch(size, screenProp))
                break;
            index++;
        }

        // 如果没有找到合适的, 则使用最好的一个
        if (index == choices.size()) index--;

        return choices.get(index);
    }

    public boolean containsInt(List<Integer> list, int what) {
        for (int i = 0; i < list.size(); i++) {
            if (what == list.get(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsString(List<String> list, String what) {
        for (int i = 0; i < list.size(); i++) {
            if (what.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as choosePreviewSize; setupPreview calls it with a larger target width.
     */
    public Camera.Size choosePictureSize(List<Camera.Size> choices, int width, float screenProp) {
        Collections.sort(choices, sizeComparator);
        int index = 0;
        for (Camera.Size size : choices) {
            if (size.width >= width && isRatioMatch(size, screenProp))
                break;
            index++;
        }

        if (index == choices.size()) index--;

        return choices.get(index);
    }

    /**
     * 比较器
     */
    private class SizeComparator implements Comparator<Camera.Size> {
        /**
         * Compares width only, so sizes of equal width tie and keep their incoming order under the
         * stable Collections.sort.
         */
        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareSizes(lhs, rhs);
        }
    }
}
