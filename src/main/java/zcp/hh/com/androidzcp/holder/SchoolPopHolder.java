package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;

/**
 * Reuses the popup row layout, showing only the school name.
 */
@LayoutId(R.layout.item_popname)
public class SchoolPopHolder extends ItemViewHolder<SyncBySchoolDialog.ISchool> {
    public SchoolPopHolder(View itemView) {
        super(itemView);
    }
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @Override
    public void onSetValues(SyncBySchoolDialog.ISchool item, PositionInfo positionInfo) {
        tv_name.setText(item.getSchoolName());
    }
}
