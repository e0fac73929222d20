/*
 * Static helpers that keep small pieces of app state in SharedPreferencesUtil: bought question
 * IDs, comma-joined string sets, sign-in time and count, last raffle, push and video times, a
 * knowledge version and a reward flag. Most methods read or write one key from Constant, using
 * App.getInstance() or the caller's Context. Day checks go through DateUtils.isToday, so a stored
 * 0 counts as "not today". The two string formats differ: bought IDs carry a trailing comma and
 * are digit-filtered, while readSet/writeSet use a plain join and keep every token.
 */
package com.dramenix.dragonmap.common;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Set;

public class SystemParams {
    /**
     * 保存题目付费状态的SP存储
     *
     * @param questionId 问题ID
     */
    public static void saveBuyStateForQuestion(int questionId) {
        // Read-modify-write: the whole stored list is parsed, the new ID is added, and the full
        // list is written back.
        Context context = App.getInstance();
        String url = SharedPreferencesUtil.getParams(context, Constant.KEY_BUYED_QUESTION, "");
        String[] strArr = url.split(",");
        Set<String> set = new HashSet<>();
        for (String s : strArr) {
            // Keeps only tokens made of digits, e.g. "12,abc,7," splits to ["12","abc","7"] and
            // keeps {"12","7"}.
            if (TextUtils.isDigitsOnly(s)) {
                set.add(s);
            }
        }

        // The HashSet removes duplicates, so saving an ID twice leaves one copy; the write order
        // follows HashSet iteration, not insertion.
        set.add(String.valueOf(questionId));

        // Every ID gets a comma after it, e.g. {3,12} becomes "3,12,"; split drops the trailing
        // empty token on the next read.
        StringBuilder urlBuffer = new StringBuilder();
        for (String s : set) {
            urlBuffer.append(s);
            urlBuffer.append(",");
        }

        SharedPreferencesUtil.putParams(context, Constant.KEY_BUYED_QUESTION, urlBuffer.toString());
    }

    /**
     * 检查题目的付费状态是否已经存在
     *
     * @param questionId 问题ID
     * @return true, 该题已付费; else false
     */
    public static boolean checkBuyStateForQuestion(int questionId) {
        // Parses the string with the same split and digit filter as saveBuyStateForQuestion, then
        // tests membership by the ID's decimal text.
        String url = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_BUYED_QUESTION, "");
        String[] strArr = url.split(",");
        Set<String> set = new HashSet<>();
        for (String s : strArr) {
            if (TextUtils.isDigitsOnly(s)) {
                set.add(s);
            }
        }
        return set.contains(String.valueOf(questionId));
    }

    /**
     * 读取本地的SP 中 Set<String> 类型数据
     *
     * @param key 键
     */
    public static Set<String> readSet(String key) {
        // Returns an empty set when the key is absent and null if anything throws, so callers must
        // handle both.
        Set<String> referSet = new HashSet<String>();

        try {
            String typeids = SharedPreferencesUtil.getParams(App.getInstance(), key, null);

            if (typeids != null) {

                // Unlike the bought-question list, tokens are not filtered here; each one is kept
                // as stored.
                String[] idArr = typeids.split(",");

                for (int i = 0; i < idArr.length; i++) {
                    referSet.add(idArr[i]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            referSet = null;
        }
        return referSet;
    }

    /**
     * 写入一个 Set<String> 类型数据到 SP 文件中
     */
    public static void writeSet(Set<String> referSet, String key) {
        // A null or empty set writes nothing, so the value stored earlier under the key stays as
        // it was.
        if (referSet != null && referSet.size() > 0) {

            StringBuilder buffer = new StringBuilder();

            String[] typeArr = referSet.toArray(new String[referSet.size()]);

            for (int i = 0; i < typeArr.length; ++i) {
                buffer.append(typeArr[i]);

                // 除最后一个类型ID外,在其他类型ID后加分隔符","
                if (i < typeArr.length - 1) {
                    buffer.append(",");
                }
            }
            SharedPreferencesUtil.putParams(App.getInstance(), key, buffer.toString());
        }
    }

    /**
     * 获取上次签到时间
     */
    public static long getLastSignInTime(Context context) {
        // Returns 0 when no sign-in has been recorded.
        return SharedPreferencesUtil.getParams(context, Constant.KEY_LAST_SIGN_IN_TIME, 0L);
    }

    /**
     * 设置此次签到的时间
     */
    public static void setLastSignInTime(Context context) {
        SharedPreferencesUtil.putParams(context, Constant.KEY_LAST_SIGN_IN_TIME, System.currentTimeMillis());
    }

    /**
     * 累加签到次数
     */
    public static void incrementSignInTimes(Context context) {
        // Example: a stored count of 4 is rewritten as 5.
        int times = getSignInTimes(context);
        SharedPreferencesUtil.putParams(context, Constant.KEY_SIGN_IN_TIMES, times + 1);
    }

    /**
     * 返回签到次数
     */
    public static int getSignInTimes(Context context) {
        // Read with a long default and narrowed to int; 0 if never set.
        return (int) SharedPreferencesUtil.getParams(context, Constant.KEY_SIGN_IN_TIMES, 0L);
    }

    public static long getLastRaffleTime(Context context) {
        return SharedPreferencesUtil.getParams(context, Constant.KEY_LAST_RAFFLE_TIME, 0l);
    }

    /**
     * Returns true when the recorded watch time is not today, so it returns true before any watch
     * has been saved (0) and after midnight passes.
     */
    public static boolean isTodayForDailyFirstWatchVideo(Context context) {
        long mLastWatchTime = SharedPreferencesUtil.getParams(context, Constant.KEY_LAST_WATCH_DOUBLE_VIDEO_TIME, 0l);
        return !DateUtils.isToday(mLastWatchTime);
    }

    /**
     * True only when setTodayForLastPush ran earlier on the current day.
     */
    public static boolean isTodayForLastPush(Context context){
        long mLastWatchTime = SharedPreferencesUtil.getParams(context, Constant.KEY_LAST_PUSH_TIME, 0L);
        return DateUtils.isToday(mLastWatchTime);
    }

    public static void setTodayForLastPush(Context context){
        SharedPreferencesUtil.putParams(context, Constant.KEY_LAST_PUSH_TIME, System.currentTimeMillis());
    }

    public static void setTodayForDailyFirstWatchVideo(Context context) {
        SharedPreferencesUtil.putParams(context, Constant.KEY_LAST_WATCH_DOUBLE_VIDEO_TIME, System.currentTimeMillis());
    }

    public static void setLastRaffleTime(Context context){
        SharedPreferencesUtil.putParams(context, Constant.KEY_LAST_RAFFLE_TIME, System.currentTimeMillis());
    }

    /**
     * Stored through a long read and narrowed to int; 0 until setLocalKnowledgeDBVersion is
     * called.
     */
    public static int getLocalKnowledgeDBVersion() {
        long version = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_KNOWLEDGE_VERSION, 0L);
        return (int) version;
    }

    public static void setLocalKnowledgeDBVersion(int version) {
        SharedPreferencesUtil.putParams(App.getInstance(), Constant.KEY_KNOWLEDGE_VERSION, version);
    }

    public static void markCatRewarded() {
        SharedPreferencesUtil.putParams(App.getInstance(), Constant.KEY_CAT_REWARDED, true);
    }

    /**
     * False until markCatRewarded has run once.
     */
    public static boolean isCatRewarded() {
        return SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_CAT_REWARDED, false);
    }
}
