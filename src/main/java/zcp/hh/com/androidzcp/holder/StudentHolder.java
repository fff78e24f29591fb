/*
 * Binds a student to a selectable row. Students excluded by Machine's sets are shown gray with no
 * click handler. Other rows either toggle a check on click and report it through SelectListener,
 * or post to EventBus when single selection is on.
 */
package zcp.hh.com.androidzcp.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.simple.eventbus.EventBus;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

@LayoutId(R.layout.item_student)
public class StudentHolder extends ItemViewHolder<Student> {
    public StudentHolder(View itemView) {
        super(itemView);
    }

    @ViewId(R.id.tv_name) TextView tv_name;
    @ViewId(R.id.tv_binahao) TextView tv_binahao;
    @ViewId(R.id.ll_bg) LinearLayout ll_bg;

    @Override
    public void onSetValues(final Student item, final PositionInfo positionInfo) {
        // Position is captured at bind time so the click handler can restore the same stripe
        // color.
        final int position = positionInfo.getPosition();
        // A row is disabled when retesting is off and its student number is in testedStuNumSet, or
        // whenever it is in sTestIntputSet.
        if((!Machine.getInstance().isAllowRetest&&Machine.testedStuNumSet.contains(item.stuNum))||Machine.sTestIntputSet.contains(item.stuNum)){
            // The listener is cleared because a recycled view may still hold one from an enabled
            // student.
            ll_bg.setOnClickListener(null);
            ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
        }else {
            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Machine.getInstance().isSingleSelect) {
                        item.setCheck(!item.isCheck());
                        if (item.isCheck()) {
                            // getListener fetches the SelectListener given to the adapter; select
                            // and remove keep the caller's selection in step with the check.
                            getListener(SelectListener.class).select(item);
                            ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.select));
                        } else {
                            getListener(SelectListener.class).remove(item);
                            if (position % 2 == 0)
                                ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                            else
                                ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.harf));
                        }
                    }else{
                        // In single-select mode the check stays unchanged and the student is
                        // posted under the tag tag_single.
                        EventBus.getDefault().post(item,"tag_single");
                    }
                }
            });
            if (item.isCheck())
                ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.select));
            else {
                // Unchecked rows stripe by position: even rows transparent, odd rows harf.
                if (position % 2 == 0)
                    ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                else
                    ll_bg.setBackgroundColor(getContext().getResources().getColor(R.color.harf));
            }
        }
        // Without a name, the student number stands in front of the sex.
        if (TextUtils.isEmpty(item.getName()))
            tv_name.setText(item.getStuNum() + " " + item.getSex());
        else {
            tv_name.setText(item.getName() + " " + item.getSex());
            tv_name.setTextColor(Color.BLACK);
        }
        // Text color follows isBoy(): black for boys and red otherwise, whichever branch set the
        // text.
        if(item.isBoy())
            tv_name.setTextColor(Color.BLACK);
        else
            tv_name.setTextColor(Color.RED);
    }

    /**
     * Implemented by the adapter's owner to track which students are checked in multi-select mode.
     */
    public interface SelectListener{
        void select(Student student);
        void remove(Student student);
    }
}
