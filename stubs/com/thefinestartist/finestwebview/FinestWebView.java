package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the FinestWebView library (not on Maven Central): the builder calls the app makes,
 * with the page opened by the system's browser instead of the library's own web activity.
 */
public class FinestWebView {

    public static class Builder {
        private final Context context;
        private int[] animations;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            animations = new int[]{openEnter, openExit};
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity && animations != null) {
                ((Activity) context).overridePendingTransition(animations[0], animations[1]);
            }
        }
    }
}
