/*
 * Shows the about string resource as a dialog whose only content is a single text view.
 */
package com.jalvevex.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalvevex.R;

public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.about);
        setContentView(text);
    }
}
