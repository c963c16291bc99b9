/*
 * A horizontal row of three views built in code. Both button listeners go through changeValue,
 * which checks the lower bound, updates the shown text through setValue and then tells the
 * listener. The count lives only in the value field, which the lambdas read when a button is
 * pressed, not when it is created.
 */
package org.fenbelia.studios.customimagedice.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Count picker: a minus button, the value and a plus button. Each press that changes the value
 * calls the change listener with the new value, which doesn't go below 0.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final TextView valueText;
    private int value;
    private OnChangeListener changeListener;

    public interface OnChangeListener {
        void onChange(int value);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(view -> changeValue(value - 1));

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        // At least two ems wide, so the buttons keep their place as the count grows from one digit
        // to two.
        valueText.setMinEms(2);

        Button plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(view -> changeValue(value + 1));

        addView(minusButton);
        addView(valueText);
        addView(plusButton);
        setValue(0);
    }

    /**
     * Sets the count from code without calling the listener, and without the check for 0 that
     * changeValue makes.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void changeValue(int newValue) {
        // At 0 a minus press is ignored: nothing changes on screen and the listener isn't called.
        if (newValue < 0) {
            return;
        }
        setValue(newValue);
        if (changeListener != null) {
            changeListener.onChange(newValue);
        }
    }
}
