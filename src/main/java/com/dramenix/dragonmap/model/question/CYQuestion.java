package com.dramenix.dragonmap.model.question;

import android.content.ContentValues;
import android.database.Cursor;

import app.text.TextConstants;

/**
 * Picture idiom (成语) question of the "cy" table: a picture, the idiom as the answer, the option
 * characters to pick from, an analysis, and whether the player has solved it.
 */
public class CYQuestion extends Question {

    private String image;
    private String answer;
    private boolean finished;

    /**
     * Any failure while reading a column makes this return null rather than a partly filled
     * question.
     */
    public static CYQuestion parseCursor(Cursor cursor) {
        CYQuestion question = new CYQuestion();
        try {
            question.id = cursor.getInt(cursor.getColumnIndex("id"));
            question.image = cursor.getString(cursor.getColumnIndex("image"));
            question.answer = cursor.getString(cursor.getColumnIndex("answer"));
            question.options = cursor.getString(cursor.getColumnIndex("options"));
            question.analysis = cursor.getString(cursor.getColumnIndex("analysis"));
            question.finished = cursor.getInt(cursor.getColumnIndex("finished")) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            question = null;
        }
        return question;
    }

    /**
     * The picture is stored as a path on the app's file server.
     */
    public String getImageUrl() {
        return TextConstants.baseUrl + image;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Each character of the stored options is one choice.
     */
    public String[] getOptionsArray() {
        String chars = options == null ? "" : options.replace(",", "");
        String[] array = new String[chars.length()];
        for (int i = 0; i < chars.length(); i++) {
            array[i] = String.valueOf(chars.charAt(i));
        }
        return array;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("image", image);
        values.put("answer", answer);
        values.put("options", options);
        values.put("analysis", analysis);
        values.put("finished", finished ? 1 : 0);
        return values;
    }
}
