/*
 * Builds a pick-one-character puzzle from two idioms. The answer is the first character of cy1
 * that also appears in cy2. The choice list is every character of option plus that answer, freshly
 * shuffled on each call.
 */
package com.dramenix.dragonmap.model.question;

import java.util.ArrayList;
import java.util.Collections;

public class CyQuestion {
    private String cy1;// 给出的典故成语
    private String cy2;// 正确答案成语
    private String option;//选项

    public ArrayList<String> getAllOption() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < option.length(); i++) {
            list.add(String.valueOf(option.charAt(i)));
        }
        // If no character is shared, an empty string is added as a choice.
        list.add(getRightAnswer());
        // Each call shuffles a new list, so order differs between calls; keep the returned list if
        // a stable order is needed.
        Collections.shuffle(list);
        return list;
    }

    public String getCy1() {
        return cy1;
    }

    public String getCy2() {
        return cy2;
    }

    /**
     * 返回cy1中第一个同时出现在cy2中的字
     *
     * @return 正确答案
     */
    public String getRightAnswer() {
        String cy1 = getCy1();
        String cy2 = getCy2();

        // Scans cy1 left to right. For example, cy1 "abcd" and cy2 "dcef": a and b are absent and
        // c is present, so the result is "c".
        for (int i = 0; i < cy1.length(); i++) {
            String c = String.valueOf(cy1.charAt(i));
            if (cy2.contains(c)) {
                return c;
            }
        }

        return "";
    }
}
