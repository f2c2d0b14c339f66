package com.norneVio.Utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width on one line.
 */
public class AutoAdjustSizeTextView extends TextView {

    public AutoAdjustSizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth() is 0 before layout, so no space is found and the size waits for
        // onSizeChanged.
        autoAdjustTextSize(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit; a height change alone is ignored.
        if (w != oldw)
            autoAdjustTextSize(w);
    }

    private void autoAdjustTextSize(int maxWidth) {
        // 去掉内边距再留 10 px；没有空间时不改字号
        int avaiWidth = maxWidth - getPaddingLeft() - getPaddingRight() - 10;
        if (avaiWidth > 0) {
            String content = getText().toString();
            // Trial sizes go on a copy, so the view's own paint changes only once, at the final
            // size.
            TextPaint textPaintClone = new TextPaint(getPaint());
            float trySize = textPaintClone.getTextSize();
            // 每次缩小 1 px，直到一行放得下
            while (textPaintClone.measureText(content) > avaiWidth) {
                textPaintClone.setTextSize(--trySize);
            }
            // The search starts from the current size, so the text can only shrink, never grow.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
}
