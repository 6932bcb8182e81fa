/*
 * A TextView that adds a checked flag to its drawable state and repaints its text color from its
 * color state list whenever that state changes. setChecked calls refreshDrawableState, which
 * rebuilds the state through onCreateDrawableState, merging in the reflected state_checked id
 * while checked. drawableStateChanged then picks the matching color and sets it on the paint.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class MenuText extends TextView implements Checkable {

    private boolean checked;
    private int[] checkedState;

    public MenuText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stateCheckedId = getStateCheckedId();
        if (stateCheckedId != 0) {
            checkedState = new int[]{stateCheckedId};
        }
    }

    public MenuText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int stateCheckedId = getStateCheckedId();
        if (stateCheckedId != 0) {
            checkedState = new int[]{stateCheckedId};
        }
    }

    /**
     * Same reflection lookup as MenuIcon: it returns 0 when the field or class can't be read.
     */
    private static int getStateCheckedId() {
        try {
            Class<?> cls = Class.forName("com.android.internal.R$attr");
            Object obj = cls.getField("state_checked").get(cls);
            if (obj != null) {
                return ((Integer) obj).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawablestate = getDrawableState();
        ColorStateList colorstatelist = getTextColors();
        // Recolors only when the lookup succeeded and both the text colors and the state are
        // present; otherwise the TextView's own color handling is left as it is.
        if (colorstatelist != null && drawablestate != null && checkedState != null) {
            // The given color is returned when the state list has no entry matching the current
            // state.
            int k = colorstatelist.getColorForState(drawablestate, 0xff565758);
            getPaint().setColor(k);
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked() && checkedState != null) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {

    }

}
