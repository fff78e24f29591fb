/*
 * Binds a plain string to the single name view of an item_name row, showing the adapter's item
 * unchanged.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;

@LayoutId(R.layout.item_name)
public class NameHolder extends ItemViewHolder<String> {
    public NameHolder(View itemView) {
        super(itemView);
    }
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @Override
    public void onSetValues(String item, PositionInfo positionInfo) {
        tv_name.setText(item);
    }
}
