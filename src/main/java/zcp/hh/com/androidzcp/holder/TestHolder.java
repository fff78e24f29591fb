/*
 * Binds one Student to a list row laid out from the item_test layout, with EasyAdapter filling the
 * annotated view fields before each onSetValues call. Each bind writes the row's texts, picks the
 * background from the finish flag and builds a combined number, sex and name label. A long press
 * on the bianhao view reports the row's position to the MinusListener registered with the adapter.
 */
package zcp.hh.com.androidzcp.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

@LayoutId(R.layout.item_test)
public class TestHolder extends ItemViewHolder<Student> {

    @ViewId(R.id.tv_stuNum)
    TextView tv_stuNum;

    @ViewId(R.id.tv_bianhao)
    TextView tv_bianhao;

    @ViewId(R.id.tv_quanshu)
    TextView tv_quanshu;

    @ViewId(R.id.tv_time)
    TextView tv_time;

    @ViewId(R.id.ll)
    LinearLayout ll;

    /**
     * Reused across binds of this recycled holder, so it is cleared with setLength(0) before each
     * label is built, or earlier rows' text would pile up.
     */
    StringBuilder buf = new StringBuilder();

    public TestHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(final Student student, final PositionInfo positionInfo) {
        tv_bianhao.setText(student.getBianhao());
        // Appending "" turns the value into a String, so setText gets text whatever the getter's
        // numeric type is.
        tv_quanshu.setText(student.getCurrentQs()+"");
        tv_time.setText(student.getResult());
        // Both branches set a background because holders are reused; without the else a recycled
        // row would keep an earlier row's highlight.
        if(student.isFinish()){
            ll.setBackgroundResource(R.color.colorAccent);
        }else{
            ll.setBackgroundResource(R.color.transparent);
        }
        buf.setLength(0);

        // For student number 1001, sex text "M" and an empty name, the label is "1001 M " with a
        // trailing space, since the name is only appended when non-empty.
        buf.append(student.getStuNum()).append(" ")
                .append(student.getSexStr()).append(" ");
        if(!TextUtils.isEmpty(student.getName())){
            buf.append(student.getName());
        }
        tv_stuNum.setText(buf.toString());

        // A new listener is set on every bind so it captures this bind's positionInfo and reports
        // the row now shown. Returning true marks the long press as handled.
        tv_bianhao.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getListener(MinusListener.class).min(positionInfo.getPosition());
                return true;
            }
        });

    }

    /**
     * Implemented by whoever registers as the adapter's listener; min receives the adapter
     * position of the long-pressed row.
     */
    public interface MinusListener{
        public void min(int position);
    }
}
