/*
 * Runnable that, when run, posts a new ClearProgressEvent on the default EventBus;
 * QuestionWorldFragment hands one to the clear-progress confirmation dialog.
 */
package com.dramenix.dragonmap.ui.discover.question;

import app.event.ClearProgressEvent;

import org.greenrobot.eventbus.EventBus;

class ClearProgressTask implements Runnable {
    final QuestionWorldFragment fragment;

    ClearProgressTask(QuestionWorldFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new ClearProgressEvent());
    }
}
