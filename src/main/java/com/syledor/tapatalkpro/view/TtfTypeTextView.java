/*
 * Plain TextView subclass inflatable from layout XML; it adds no behaviour of its own.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TtfTypeTextView extends TextView {

    public TtfTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
