package com.dramenix.dragonmap.ui.discover.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick one of the three attachment pictures of a car (from the gallery); the
 * request codes 1, 2 and 3 tell them apart.
 */
public class AttachmentPicker {
    public static final int REQUEST_FIRST = 1;
    public static final int REQUEST_SECOND = 2;
    public static final int REQUEST_THIRD = 3;

    public static void pickFirst(Activity activity) {
        pick(activity, REQUEST_FIRST);
    }

    public static void pickSecond(Activity activity) {
        pick(activity, REQUEST_SECOND);
    }

    public static void pickThird(Activity activity) {
        pick(activity, REQUEST_THIRD);
    }

    private static void pick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
