/*
 * Binds a plain string to the name view of an item_popname row, the layout that the platform and
 * school popup holders also use.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;

@LayoutId(R.layout.item_popname)
public class PopHolder extends ItemViewHolder<String> {
    public PopHolder(View itemView) {
        super(itemView);
    }
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @Override
    public void onSetValues(String item, PositionInfo positionInfo) {
        tv_name.setText(item);
    }
}
