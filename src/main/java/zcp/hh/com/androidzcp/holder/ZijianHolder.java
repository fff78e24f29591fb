/*
 * Binds one ZijianItem to a row from the item_zijian layout and flags duplicates. The card text
 * turns yellow when the card is in ZiJian.repeatCardSet, and the bianhao text turns red when it is
 * in ZiJian.repeatBianhaoSet. This holder only reads those static sets, so the colours reflect the
 * sets' contents at bind time.
 */
package zcp.hh.com.androidzcp.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.ZiJian;
import zcp.hh.com.androidzcp.entity.ZijianItem;

@LayoutId(R.layout.item_zijian)
public class ZijianHolder extends ItemViewHolder<ZijianItem> {

    @ViewId(R.id.tv_xuehao)
    public TextView tv_xuehao;

    @ViewId(R.id.tv_bianhao)
    public TextView tv_bianhao;

    @ViewId(R.id.ll_item)
    public LinearLayout ll_item;

    public ZijianHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(final ZijianItem item, final PositionInfo positionInfo) {
        tv_bianhao.setText(item.getBianhao());
        tv_xuehao.setText(item.getCard());

        // The else branches reset to transparent so a recycled row does not keep a previous item's
        // duplicate colour.
        if(ZiJian.repeatCardSet.contains(item.card)){
            tv_xuehao.setBackgroundColor(Color.YELLOW);
        }else{
            tv_xuehao.setBackgroundColor(Color.TRANSPARENT);
        }

        if(ZiJian.repeatBianhaoSet.contains(item.bianhao)){
            tv_bianhao.setBackgroundColor(Color.RED);
        }else{
            tv_bianhao.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
