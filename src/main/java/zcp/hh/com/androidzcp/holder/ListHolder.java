/*
 * Binds a student to a title-list row that shows number, name, sex and student number, with a null
 * name shown as empty text.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

@LayoutId(R.layout.item_title)
public class ListHolder extends ItemViewHolder<Student> {
    public ListHolder(View itemView) {
        super(itemView);
    }

    @ViewId(R.id.tv_bianhao)
    public TextView tv_bianhao;
    @ViewId(R.id.iv_head_img)
    public ImageView iv_head_img;
    @ViewId(R.id.tv_name)
    public TextView tv_name;
    @ViewId(R.id.tv_sex)
    public TextView tv_sex;
    @ViewId(R.id.tv_xuehao)
    public TextView tv_xuehao;
    @Override
    public void onSetValues(Student item, PositionInfo positionInfo) {
        tv_bianhao.setText(item.getBianhao());
        // Only the name is null-guarded; the other three values go to setText as they are.
        tv_name.setText(item.name==null?"":item.name);
        tv_sex.setText(item.sex);
        tv_xuehao.setText(item.stuNum);
    }
}
