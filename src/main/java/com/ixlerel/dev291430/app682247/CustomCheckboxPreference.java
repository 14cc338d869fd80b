package com.ixlerel.dev291430.app682247;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link CheckBoxPreference} whose title may wrap over several lines.
 */
public class CustomCheckboxPreference extends CheckBoxPreference {

    /**
     * Creates a new instance of {@link CustomCheckboxPreference}.
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a new instance of {@link CustomCheckboxPreference}.
     * @param context context
     * @param attrs attrs
     */
    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of {@link CustomCheckboxPreference}.
     * @param context context
     */
    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    /**
     * Creates a new instance of {@link CustomCheckboxPreference}.
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs after the base binding, so the change applies to the title view just bound.
        super.onBindViewHolder(holder);

        // Checked for null because a custom layout may have no android.R.id.title view.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            // Lets the title wrap. Without this it may be cut to one line.
            titleView.setSingleLine(false);
        }
    }
}
