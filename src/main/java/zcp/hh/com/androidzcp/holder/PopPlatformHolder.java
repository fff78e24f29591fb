/*
 * Binds a PlatformItem to an item_popname row by showing its name field as the only text.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.PlatformItem;

@LayoutId(R.layout.item_popname)
public class PopPlatformHolder extends ItemViewHolder<PlatformItem> {
    public PopPlatformHolder(View itemView) {
        super(itemView);
    }
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @Override
    public void onSetValues(PlatformItem item, PositionInfo positionInfo) {
        tv_name.setText(item.name);
    }
}
