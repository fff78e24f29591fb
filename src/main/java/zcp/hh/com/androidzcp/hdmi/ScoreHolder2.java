/*
 * Binds one student to a row of the ScorePresentation2 list. Rows alternate between white and
 * bg_green text on four fields, and rows whose isFinish() is true get the lred background instead
 * of black. The fields show number, name, a remaining count or mc, the current lap time and the
 * total result.
 */
package zcp.hh.com.androidzcp.hdmi;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

@LayoutId(R.layout.item_score2)
public class ScoreHolder2 extends ItemViewHolder<Student> {
    public ScoreHolder2(View itemView) {
        super(itemView);
    }

    @ViewId(R.id.tv_num)
    TextView tv_num;
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.bg)
    LinearLayout bg;
    @ViewId(R.id.tv_qs)
    TextView tv_qs;
    @ViewId(R.id.tv_qtime)
    TextView tv_qtime;
    @ViewId(R.id.tv_result)
    TextView tv_result;

    @Override
    public void onSetValues(Student item, PositionInfo positionInfo) {
        // Even positions (0, 2, 4…) use white text and odd ones bg_green; the name field is not
        // recolored here.
        if (positionInfo.getPosition() % 2 == 0) {
            tv_num.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tv_qs.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tv_qtime.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tv_result.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            tv_num.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_green));
            tv_qs.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_green));
            tv_qtime.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_green));
            tv_result.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_green));
        }
        if (item.isFinish()) bg.setBackgroundColor(getContext().getResources().getColor(R.color.lred));
        else
            bg.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        tv_num.setText(item.getBianhao());
        tv_name.setText(item.getName());
        // When mc is 0 the field shows getQuanshu() minus getCurrentQs(), e.g. 5 and 2 give 3;
        // ScorePresentation2 fills mc with a 1-based position once its isFinish flag is set.
        if(item.mc==0){
            tv_qs.setText(String.valueOf(item.getQuanshu() - item.getCurrentQs()));
        }else{
            tv_qs.setText(""+item.mc);
        }
        // The lap time is the circleTimes entry at index currentQs, trimmed to its first five
        // characters when not empty.
        String t=item.circleTimes[item.currentQs];

        if(!StringUtils.isEmpty(t)) t=t.substring(0,5);
        tv_qtime.setText(t);
        // Only the first eight characters of the result are shown.
        tv_result.setText(item.getResult().substring(0,8));
    }
}
