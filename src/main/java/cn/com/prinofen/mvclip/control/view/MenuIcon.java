/*
 * An ImageView that carries a checked flag into its drawable state, so a state-list image can show
 * a checked look. Each instance looks up the platform state_checked attribute id by reflection.
 * When that id is found, onCreateDrawableState merges it in while checked, and setChecked calls
 * refreshDrawableState to rebuild the state.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class MenuIcon extends ImageView implements Checkable {

    private boolean checked;
    /**
     * Holds the single state id merged while checked; it stays null when the lookup returns 0, and
     * then the checked flag changes no drawable state.
     */
    private int[] checkedState;

    public MenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stateCheckedId = getStateCheckedId();
        if (stateCheckedId != 0) {
            checkedState = new int[]{
                stateCheckedId
            };
        }
    }

    public MenuIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int stateCheckedId = getStateCheckedId();
        if (stateCheckedId != 0) {
            checkedState = new int[]{stateCheckedId};
        }
    }

    /**
     * Reads the static state_checked field of com.android.internal.R$attr; any of the caught
     * reflection failures is printed and yields 0.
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
        // The new state goes to the image drawable from getDrawable, not the background, and a
        // redraw is requested.
        Drawable background = getDrawable();
        if (background != null) {
            background.setState(getDrawableState());
            invalidate();
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked id can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked() && checkedState != null) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        // Only an actual change refreshes the drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {

    }

}
