/*
 * Runnable given to the reward ad; when run, it logs an event and claims the video reward.
 */
package app.dialog3;

import app.map.SafeAnalytics;

class RewardVideoTask implements Runnable {
    final SignInDialog owner;

    RewardVideoTask(SignInDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SafeAnalytics.onEvent("e_dlg_sign_video_give");
        owner.claimReward(true);
    }
}
