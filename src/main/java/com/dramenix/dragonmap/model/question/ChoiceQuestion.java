/*
 * Multiple-choice question model read from and written back to a database row. parseCursor fills
 * each field from its named column and returns null if any read throws. toContentValues writes the
 * same columns back. The title and analysis getters append an image tag under
 * TextConstants.baseUrl plus image/question2/ when an image name is present. getAnswer subtracts
 * one from the stored answer, so a stored 3 comes back as index 2.
 */
package com.dramenix.dragonmap.model.question;

import android.content.ContentValues;
import android.database.Cursor;

import app.text.TextConstants;

public class ChoiceQuestion extends Question {

    private String title, titleImage, analysisImage;

    private int answer, userAnswer;

    public static ChoiceQuestion parseCursor(Cursor cursor) {
        ChoiceQuestion question = new ChoiceQuestion();
        try {
            question.id = cursor.getInt(cursor.getColumnIndex("id"));
            question.title = cursor.getString(cursor.getColumnIndex("title"));
            question.titleImage = cursor.getString(cursor.getColumnIndex("titleImage"));
            question.answer = cursor.getInt(cursor.getColumnIndex("answer"));
            question.userAnswer = cursor.getInt(cursor.getColumnIndex("userAnswer"));
            question.analysisImage = cursor.getString(cursor.getColumnIndex("analysisImage"));
            question.options = cursor.getString(cursor.getColumnIndex("options"));
            question.analysis = cursor.getString(cursor.getColumnIndex("analysis"));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed column lookup or read discards the partly filled object, so callers must
            // handle a null return.
            question = null;
        }
        return question;
    }

    public int getAnswer() {
        return answer - 1;
    }

    public String getTitle() {
        return title;
    }

    public String getAnalysisImageWithImage() {
        if (analysisImage == null) {
            return analysis;
        }

        // Analysis must be non-null here, because the StringBuilder(String) constructor throws
        // NullPointerException on null.
        StringBuilder sb = new StringBuilder(analysis);
        // With analysisImage a.png, the analysis is followed by a line break and an img element
        // whose src is baseUrl + image/question2/a.png.
        sb.append("<br><img src=\"").append(TextConstants.baseUrl).append("image/question2/").append(analysisImage).append("\"/>");
        return sb.toString();
    }

    public String getTitleWithImage() {
        if (titleImage == null) {
            return title;
        }
        StringBuilder sb = new StringBuilder(title);
        sb.append("<br><img src=\"").append(TextConstants.baseUrl).append("image/question2/").append(titleImage).append("\"/>");
        return sb.toString();
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    public boolean isAnswer() {
        // Zero counts as answered; only negative values mean the question has no answer yet.
        return userAnswer >= 0;
    }

    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("titleImage", titleImage);
        values.put("answer", answer);
        values.put("userAnswer", userAnswer);
        values.put("analysisImage", analysisImage);
        values.put("options", options);
        values.put("analysis", analysis);
        return values;
    }

}
