/*
 * A ListView that suppresses item clicks on rows tagged as holding an uploaded Project, reading
 * the tag stored under the R.string.video_publish_item_project key.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.protocol.models.Project;

public class ProjectCheckListView extends ListView {

    public ProjectCheckListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        Object object = view.getTag(R.string.video_publish_item_project);
        // Rows with no tag, a non-Project tag, or getIsUploaded() other than 1 click normally;
        // otherwise false is returned and no item click is fired.
        if (object == null || !(object instanceof Project) || ((Project) object).getIsUploaded() != 1) {
            return super.performItemClick(view, position, id);
        }
        return false;
    }
}
