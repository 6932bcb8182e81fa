/*
 * A menu row that inflates an icon, a label and a count view, and keeps the icon's and label's
 * checked flags in step with its own. A click runs performClick, which toggles the row. setChecked
 * forwards the flag to the MenuIcon and the MenuText before refreshing the row's own background
 * state. The same reflection lookup of state_checked used by those child views supplies the id
 * merged into the row's drawable state.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class MenuItem extends FrameLayout implements Checkable {

    private MenuText label;
    private MenuIcon iconView;
    private TextView countView;
    private boolean checked;
    private int[] checkedState;
    /**
     * Re-entry guard: while set, a nested setChecked call made from the notify block skips
     * notifying again.
     */
    private boolean notifying;
    private CheckListener listener;
    private Context context;

    public interface CheckListener {
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The casts require the item_menu root to be a LinearLayout and the ids to be a MenuIcon
        // and a MenuText, or construction throws ClassCastException.
        LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_menu, null);
        iconView = (MenuIcon) item.findViewById(R.id.item_menu_icon);
        label = (MenuText) item.findViewById(R.id.item_menu_text);
        countView = (TextView) item.findViewById(R.id.item_menu_count);
        // Full width and wrap-content height, since the inflated row was created without a parent
        // and carries no params of its own.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(item, lp);
        int stateCheckedId = getStateCheckedId();
        if (stateCheckedId != 0) {
            // Left null when the lookup returns 0; then the row's own drawable state never gains
            // the checked id.
            checkedState = (new int[]{
                stateCheckedId
            });
        }
    }

    private static int getStateCheckedId() {
        try {
            Class cls = Class.forName("com.android.internal.R$attr");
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
        // Unlike MenuIcon, this updates the background drawable, so the row's background state
        // list shows the checked look.
        Drawable background = getBackground();
        if (background != null) {
            background.setState(getDrawableState());
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked() && checkedState != null) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    public boolean performClick() {
        // toggle runs before super.performClick, so click listeners already see the new checked
        // value.
        toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // The children are updated before this row's own refresh, so all three reflect the
            // same flag at the next draw.
            iconView.setChecked(checked);
            label.setChecked(checked);
            refreshDrawableState();
            if (!notifying) {
                notifying = true;
                if (listener != null) {
                    // the listener declares no callback
                }
                notifying = false;
            }
        }

    }

    public void toggle() {
        // An unchecked row becomes checked and a checked row stays checked; only setChecked(false)
        // from code unchecks it.
        if (!checked) {
            setChecked(!checked);
        }
    }

}
