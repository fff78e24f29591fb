/*
 * Binds a settings row: the item's name and a switch whose changes are saved to SPUtils
 * preferences under the item's tag.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.lepao.SetItem;

@LayoutId(R.layout.item_lpset)
public class LePaoHolder extends ItemViewHolder<SetItem> {
    public LePaoHolder(View itemView) {
        super(itemView);
    }

    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.sw_check)
    Switch sw_check;

    @Override
    public void onSetValues(final SetItem item, PositionInfo positionInfo) {
        tv_name.setText(item.getName());
        // Clearing the old listener matters on recycled rows: otherwise setChecked would fire the
        // previous item's listener and save this item's state under that item's tag.
        sw_check.setOnCheckedChangeListener(null);
        sw_check.setChecked(item.isCheck());
        sw_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SPUtils.getInstance().put(item.getTag(),b);
            }
        });
    }
}
