/*
 * Binds each Student of the given list to one item_test row: vest number, current lap count,
 * result, a finished highlight, and student number with sex and name. Click and long-press
 * handlers are set once per holder and look up the row's student when fired. Neither callback
 * fires when no listener is set or the row has no adapter position.
 */
package zcp.hh.com.androidzcp.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

/**
 * Rows of the running students in the item_test layout, bound as holder.TestHolder binds them. A
 * tap on a row goes to OnItemClickListener, a long press on the vest number to MinusListener.
 */
public class TestRecyclerViewAdapter extends RecyclerView.Adapter<TestRecyclerViewAdapter.Holder> {
    /**
     * Held by reference, so the owner must notify the adapter after changing the list.
     */
    private final List<Student> students;
    private OnItemClickListener onItemClickListener;
    private MinusListener minusListener;

    public TestRecyclerViewAdapter(List<Student> students) {
        this.students = students;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setMinusListener(MinusListener minusListener) {
        this.minusListener = minusListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Student student = students.get(position);
        holder.tv_bianhao.setText(student.getBianhao());
        // The lap count is an int, so it is turned into text; passing it directly would be treated
        // as a resource id.
        holder.tv_quanshu.setText(String.valueOf(student.getCurrentQs()));
        holder.tv_time.setText(student.getResult());
        // Both branches set a background because rows are recycled.
        holder.ll.setBackgroundResource(student.isFinish() ? R.color.colorAccent : R.color.transparent);
        // A null or empty name shows as nothing rather than "null", giving e.g. "stuNum sexStr "
        // for a student with no name.
        String name = TextUtils.isEmpty(student.getName()) ? "" : student.getName();
        holder.tv_stuNum.setText(student.getStuNum() + " " + student.getSexStr() + " " + name);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tv_stuNum;
        final TextView tv_bianhao;
        final TextView tv_quanshu;
        final TextView tv_time;
        final LinearLayout ll;

        Holder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused for every student bound to it.
            tv_stuNum = (TextView) itemView.findViewById(R.id.tv_stuNum);
            tv_bianhao = (TextView) itemView.findViewById(R.id.tv_bianhao);
            tv_quanshu = (TextView) itemView.findViewById(R.id.tv_quanshu);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Student student = current();
                    if (student != null && onItemClickListener != null) {
                        onItemClickListener.onItemClick(student);
                    }
                }
            });
            tv_bianhao.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Student student = current();
                    if (student != null && minusListener != null) {
                        minusListener.min(student);
                    }
                    // Consumed, so no ordinary click follows the long press.
                    return true;
                }
            });
        }

        /** The student this row shows now, or null while the row is being removed. */
        Student current() {
            int position = getAdapterPosition();
            return position == RecyclerView.NO_POSITION ? null : students.get(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Student s);
    }

    public interface MinusListener {
        void min(Student s);
    }
}
