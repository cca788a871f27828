/*
 * A TextView that, before each measure, lowers its text size by fixed steps from the requested
 * size until the text fits, never going below a minimum. It then may trim maxLines by one when the
 * wrapped text is taller than the space. Fitting means one line within the width, or, in uniform
 * mode with a line limit other than 1, at most maxLines wrapped lines. onMeasure runs this before
 * super.onMeasure, so the chosen size and limit take effect in the same pass.
 */
package com.huawei.uikit.hwtextview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import common.base.widget.textview.TextViewAttr;
import common.base.widget.textview.TextViewStyle;
import common.base.widget.textview.TextViewStyleable;
import common.base.widget.theme.util.ThemeContextUtil;

public class HwTextView extends TextView {
    private TextPaint textPaint;
    private float minTextSize;
    private float stepGranularity;
    private float currentTextSize;
    private StaticLayout staticLayout;

    private boolean presetSizesOnly;

    public HwTextView(Context context) {
        this(context, null);
    }

    private static Context createThemedContext(Context context, int defStyle) {
        return ThemeContextUtil.wrapContext(
                context,
                defStyle,
                TextViewStyle.Theme_Emui_HwTextView);
    }

    private void adjustMaxLines(int childHeightSize, int childWidthSize, int currentHeightSize) {
        // This argument is the height MeasureSpec mode from onMeasure, and UNSPECIFIED is 0, so
        // lines are never trimmed when the parent sets no height limit.
        if (currentHeightSize == 0) {
            return;
        }
        int maxLinesBefore = getMaxLines();
        if (maxLinesBefore > 1) {
            int currentWidthSize = childWidthSize - getTotalPaddingLeft() - getTotalPaddingRight();
            int paddingVertical = 0;
            //padding of the VERTICAL orientation
            int paddingTop = 0;

            // Below API 26 no vertical padding is subtracted from the height.
            if (Build.VERSION.SDK_INT >= 26) {
                paddingVertical = getExtendedPaddingBottom();
                paddingTop = getExtendedPaddingTop();
            }
            // height
            currentHeightSize = childHeightSize - paddingVertical - paddingTop;
            // no room left to fit lines into
            if (currentHeightSize <= 0) {
                return;
            }
            // Wraps the whole text at the size just chosen, ignoring the current maxLines.
            staticLayout = new StaticLayout(getText(), textPaint, currentWidthSize,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                    getLineSpacingExtra(), false);
            int linesNumberAfter = staticLayout.getLineCount();
            int currentChildHeightSize = staticLayout.getHeight();
            if (currentChildHeightSize > currentHeightSize && linesNumberAfter > 1) {
                // Example: with maxLines 3, too-tall text wrapping to 3 or 4 lines gets a limit of
                // 2 or 3. Text wrapping to 5 or more lines keeps the limit of 3.
                if (linesNumberAfter <= maxLinesBefore + 1) {
                    setMaxLines(linesNumberAfter - 1);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureAutoSize(childWidthSize, childHeightSize, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoTextSize(float autoTextSize) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, autoTextSize);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A new layout pass is requested only when auto-sizing is on, so the new text gets fitted
        // again.
        if (minTextSize > 0 && stepGranularity > 0) {
            requestLayout();
        }
    }

    @Override
    public void setTextAppearance(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setTextAppearance(resId);
        } else {
            super.setTextAppearance(getContext(), resId);
        }
    }

    public HwTextView(Context context, AttributeSet attrs) {
        this(context, attrs, TextViewAttr.hwTextViewStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, TextViewStyleable.HwTextView,
                defStyle, TextViewStyle.Widget_Emui_HwTextView);
        minTextSize = typedArray.getDimension(TextViewStyleable.HwTextView_hwAutoSizeMinTextSize, 0);
        stepGranularity = typedArray.getDimension(TextViewStyleable.HwTextView_hwAutoSizeStepGranularity, 0);
        int mode = typedArray.getInt(TextViewStyleable.HwTextView_hwAutoSizeTextType, TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        // Uniform mode switches needsShrink to counting wrapped lines against maxLines.
        presetSizesOnly = (mode == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        typedArray.recycle();
        // With no custom step or minimum on API 26 and later, the platform's auto-size values are
        // borrowed and platform auto-sizing is switched off, so only this class resizes. Unless
        // both borrowed values are positive, autoSizeText stays inactive.
        if (minTextSize == 0 && stepGranularity == 0 && Build.VERSION.SDK_INT >= 26) {
            minTextSize = getAutoSizeMinTextSize();
            stepGranularity = getAutoSizeStepGranularity();
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        }
        textPaint = new TextPaint();
        // Measuring on a copy keeps trial sizes off the paint the view draws with.
        textPaint.set(getPaint());
        currentTextSize = getTextSize();
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyle) {
        super(createThemedContext(context, defStyle), attrs, defStyle);
        initAttributes(super.getContext(), attrs, defStyle);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        Context context = getContext();
        Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        // The size is stored in pixels; for example, 14 sp at a scaled density of 2 gives 28.
        // System resources are used when there is no context.
        this.currentTextSize = TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    private void measureAutoSize(int childWidthSize, int childHeightSize, int currentHeightSize) {
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        // width
        childWidthSize = maxWidth != -1 && maxWidth < childWidthSize
                ? maxWidth : childWidthSize;
        childHeightSize = maxHeight != -1 && maxHeight < childHeightSize
                ? maxHeight : childHeightSize;
        int currentWidthSize = childWidthSize - getTotalPaddingLeft() - getTotalPaddingRight();
        if (currentWidthSize < 0) {
            return;
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The paint is recopied on each pass so typeface or style changes on the view reach the
        // measuring paint.
        textPaint.set(getPaint());
        autoSizeText(childHeightSize, childWidthSize, currentWidthSize, currentHeightSize);
    }

    private void autoSizeText(int childHeightSize, int childWidthSize, int currentWidthSize,
            int currentHeightSize) {
        if (presetSizesOnly && getMaxLines() == Integer.MAX_VALUE) {
            return;
        }
        if (!(minTextSize > 0 && stepGranularity > 0)) {
            return;
        }
        float longestTextWidth;
        CharSequence text = getText();
        TransformationMethod method = getTransformationMethod();
        float textSize = currentTextSize;
        if (method != null) {
            // The transformed text, for example a capitalised or masked form, is measured because
            // it is what is actually shown.
            text = method.getTransformation(text, this);
        }
        textPaint.setTextSize(textSize);
        longestTextWidth = textPaint.measureText(text.toString());
        // Starts from currentTextSize rather than the size left by the last pass, so text can grow
        // back when more room appears.
        while (needsShrink(longestTextWidth, currentWidthSize, textSize)) {
            textSize = textSize - stepGranularity;
            textPaint.setTextSize(textSize);
            longestTextWidth = textPaint.measureText(text.toString());
        }
        // Example: start 20 px, step 3, minimum 12, and text that never fits. Sizes 20, 17 and 14
        // are too wide and above 12, giving 11, where the loop stops; the size is then raised to
        // 12.
        textSize = Math.max(textSize, minTextSize);
        textPaint.setTextSize(textSize);
        // Setting the size in pixels leaves currentTextSize unchanged, unlike setTextSizeWithUnit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        adjustMaxLines(childHeightSize, childWidthSize, currentHeightSize);
    }

    private boolean needsShrink(float longestTextWidth, int currentWidthSize, float textSize) {
        // In uniform mode with a limit other than 1, wrapped lines are compared with maxLines.
        // Otherwise the text, measured as one unbroken line, is compared with the width. Shrinking
        // stops once the size reaches the minimum.
        if (presetSizesOnly && getMaxLines() != 1) {
            return computeLineCount(currentWidthSize) > getMaxLines() && textSize > minTextSize;
        }
        return longestTextWidth > currentWidthSize
                && textSize > minTextSize;
    }

    private int computeLineCount(int width) {
        StaticLayout staticLayout;
        CharSequence text = getText();
        if (text == null) {
            return 0;
        }
        // From API 23 the builder is used with its default line spacing; older releases pass the
        // view's spacing to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(),
                    textPaint, width).build();
        } else {
            staticLayout = new StaticLayout(text, textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                    getLineSpacingExtra(), false);
        }
        return staticLayout.getLineCount();
    }
}
