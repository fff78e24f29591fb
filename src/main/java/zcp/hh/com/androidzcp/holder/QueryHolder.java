/*
 * Binds a student to a query result row with number, result, student number, sex text, name, time
 * and score.
 */
package zcp.hh.com.androidzcp.holder;

import android.view.View;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

@LayoutId(R.layout.item_query)
public class QueryHolder extends ItemViewHolder<Student> {
    public QueryHolder(View itemView) {
        super(itemView);
        // The time column's text size is set once per holder, in scaled pixels, and not on each
        // bind.
        tvTime.setTextSize(16f);
    }
    @ViewId(R.id.tv_name)
    TextView tvName;
    @ViewId(R.id.tv_sex)
    TextView tvSex;
    @ViewId(R.id.tv_stuNum)
    TextView tv_stuNum;
    @ViewId(R.id.tv_num)
    TextView tv_num;
    @ViewId(R.id.tv_result)
    TextView tv_result;
    @ViewId(R.id.tv_time)
    TextView tvTime;
    @ViewId(R.id.tv_score)
    TextView tvScore;
    @ViewId(R.id.tv_upload)
    TextView tvUpload;
    @Override
    public void onSetValues(Student item, PositionInfo positionInfo) {
        // Number, name, time and score fall back to empty text when null; result, student number
        // and sex text are passed through as returned.
        tv_num.setText(item.getBianhao()==null?"":item.getBianhao());
        tv_result.setText(item.getResult());
        tv_stuNum.setText(item.getStuNum());
        tvSex.setText(item.getSexStr());
        tvName.setText(item.getName()==null?"":item.getName());
        tvTime.setText(item.time==null?"":item.time);
        tvScore.setText(item.resultScore==null?"":item.resultScore);
    }
}
