// Stand-in for com.github.loper7:DateTimePicker (CardDatePickerDialog), which Maven Central does not
// serve: the builder calls the project makes, handed on to Android's own DatePickerDialog.
package com.loper7.date_time_picker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CardDatePickerDialog extends DatePickerDialog {

    private CardDatePickerDialog(Context context, Calendar calendar, String title, String chooseText,
                                 Function1<? super Long, Unit> onChoose) {
        super(context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (title != null) {
            setTitle(title);
        }
        setButton(BUTTON_POSITIVE, chooseText == null || chooseText.isEmpty() ? "确定" : chooseText, (dialog, which) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.setTimeInMillis(calendar.getTimeInMillis());
            // Only year, month and day come from the picker, because Android's DatePicker picks no
            // time; hour, minute, second and millisecond stay those of the default time.
            chosen.set(getDatePicker().getYear(), getDatePicker().getMonth(), getDatePicker().getDayOfMonth());
            if (onChoose != null) {
                onChoose.invoke(chosen.getTimeInMillis());
            }
        });
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private long defaultMillis = System.currentTimeMillis();
        private String chooseText;
        private Function1<? super Long, Unit> onChoose;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The "back to now" button of the card picker; Android's picker has none.
         */
        public Builder showBackNow(boolean show) {
            return this;
        }

        public Builder setDefaultTime(long millisecond) {
            this.defaultMillis = millisecond;
            return this;
        }

        public Builder setOnChoose(String text, Function1<? super Long, Unit> listener) {
            this.chooseText = text;
            this.onChoose = listener;
            return this;
        }

        public CardDatePickerDialog build() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(defaultMillis);
            return new CardDatePickerDialog(context, calendar, title, chooseText, onChoose);
        }
    }
}
