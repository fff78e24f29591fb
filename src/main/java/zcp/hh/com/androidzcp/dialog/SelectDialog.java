/*
 * Builds a sorted school → grade → class tree of all stored students and shows it in four linked
 * lists. Each click fills the next list and empties the lists below it. Checked students gather in
 * selected across class changes until the sure button posts a copy of them or a refresh reloads.
 * The single-select toggle is saved in Machine. The select-all box checks only the students that
 * are neither queued nor already tested while retests are disallowed.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

import org.simple.eventbus.EventBus;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.holder.NameHolder;
import zcp.hh.com.androidzcp.holder.StudentHolder;
import zcp.hh.com.androidzcp.util.DbUtil;

/**
 * Picks students by school, grade and class from the Student table. In multi-select mode the
 * checked students are posted together on "tag_group" by the sure button; in single-select mode
 * StudentHolder posts a tapped student on "tag_single" at once. Views are bound by the
 * hand-written SelectDialog_ViewBinding.
 */
public class SelectDialog extends FullScreenDialog implements StudentHolder.SelectListener {
    /** Shown for a school, grade or class that is not set. */
    private static final String UNKNOWN = "未知";

    @BindView(R.id.tb_single)
    ToggleButton tbSingle;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.btn_fresh)
    Button btn_fresh;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.lv_grade)
    ListView lv_grade;
    @BindView(R.id.lv_name)
    ListView lvName;
    @BindView(R.id.cb_all)
    CheckBox cb_all;
    @BindView(R.id.lv_school)
    ListView lvSchool;
    @BindView(R.id.lv_clazz)
    ListView lvClazz;

    /** school → grade → class → students */
    private final Map<String, Map<String, Map<String, List<Student>>>> tree = new TreeMap<>();
    /**
     * Survives switching class, so picks from several classes can be sent together; load and the
     * sure button clear it.
     */
    private final List<Student> selected = new ArrayList<>();
    /**
     * School and grade the user clicked; showClasses and showStudents look up the tree through
     * them, so the lists must be clicked top-down.
     */
    private String school;
    private String grade;
    /**
     * The tree's own list for the class, not a copy, so check flags set here stay on those Student
     * objects.
     */
    private List<Student> shown = new ArrayList<>();

    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        ButterKnife.bind(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        tbSingle.setChecked(Machine.getInstance().isSingleSelect);
        tbSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Machine.getInstance().setSingleSelect(isChecked);
            }
        });
        btn_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAll(cb_all.isChecked());
            }
        });
        lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGrades((String) parent.getItemAtPosition(position));
            }
        });
        lv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showClasses((String) parent.getItemAtPosition(position));
            }
        });
        lvClazz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showStudents((String) parent.getItemAtPosition(position));
            }
        });
        load();
    }

    @OnClick({R.id.btn_sure, R.id.btn_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                if (selected.isEmpty()) {
                    ToastUtils.showShort("请选择人员");
                    return;
                }
                // A copy is posted because clearSelection empties selected right after.
                EventBus.getDefault().post(new ArrayList<>(selected), Constant.EventTag.TAG_GROUP);
                clearSelection();
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    @Override
    public void select(Student student) {
        // The contains check stops select-all from adding a student twice when that student is
        // already checked by hand.
        if (!selected.contains(student)) {
            selected.add(student);
        }
        updateCount();
    }

    @Override
    public void remove(Student student) {
        selected.remove(student);
        updateCount();
    }

    /** Reads every student again and starts over from the school list. */
    private void load() {
        tree.clear();
        // New Student objects come from the database, so check flags from before the reload are
        // gone as well.
        selected.clear();
        List<Student> all = null;
        try {
            all = DbUtil.db.findAll(Student.class);
        } catch (DbException e) {
            ToastUtils.showShort(e.getMessage());
        }
        if (all != null) {
            // Sorting before add fixes the order inside each class list, since add only appends.
            Collections.sort(all);
            for (Student s : all) {
                add(s);
            }
        }
        lvSchool.setAdapter(new EasyAdapter<>(getContext(), NameHolder.class, new ArrayList<>(tree.keySet())));
        // Passing null clears the grade, class and student lists one after the other.
        showGrades(null);
        updateCount();
    }

    private void showGrades(String school) {
        this.school = school;
        List<String> grades = new ArrayList<>();
        if (school != null) {
            grades.addAll(tree.get(school).keySet());
        }
        lv_grade.setAdapter(new EasyAdapter<>(getContext(), NameHolder.class, grades));
        showClasses(null);
    }

    private void showClasses(String grade) {
        this.grade = grade;
        List<String> classes = new ArrayList<>();
        if (grade != null) {
            classes.addAll(tree.get(school).get(grade).keySet());
        }
        lvClazz.setAdapter(new EasyAdapter<>(getContext(), NameHolder.class, classes));
        showStudents(null);
    }

    private void showStudents(String clazz) {
        // A null class shows an empty list; otherwise school and grade set by earlier clicks lead
        // to the class's list.
        shown = clazz == null ? new ArrayList<Student>() : tree.get(school).get(grade).get(clazz);
        lvName.setAdapter(new EasyAdapter<>(getContext(), StudentHolder.class, shown, this));
        // Unchecked for every new list, so the box never carries over to another class.
        cb_all.setChecked(false);
    }

    /** Checks or unchecks the listed students that StudentHolder lets the user pick. */
    private void checkAll(boolean check) {
        for (Student s : shown) {
            // For example, a student already tested is skipped while retests are off, and a
            // student already queued for testing is always skipped.
            boolean blocked = (!Machine.getInstance().isAllowRetest && Machine.testedStuNumSet.contains(s.stuNum))
                    || Machine.sTestIntputSet.contains(s.stuNum);
            if (blocked) {
                continue;
            }
            s.setCheck(check);
            if (check) {
                select(s);
            } else {
                remove(s);
            }
        }
        ((EasyAdapter) lvName.getAdapter()).notifyDataSetChanged();
    }

    private void clearSelection() {
        for (Student s : selected) {
            s.setCheck(false);
        }
        selected.clear();
        cb_all.setChecked(false);
        ((EasyAdapter) lvName.getAdapter()).notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // Shows how many are picked in total, not only in the class on screen.
        tvNum.setText(getContext().getString(R.string.ui_fm_selected_count, selected.size()));
    }

    private static String label(String value) {
        return TextUtils.isEmpty(value) ? UNKNOWN : value;
    }

    private void add(Student s) {
        // Creates any missing school, grade or class level on the way; a student with an empty
        // grade is filed under UNKNOWN.
        Map<String, Map<String, List<Student>>> grades = tree.get(label(s.school));
        if (grades == null) {
            grades = new TreeMap<>();
            tree.put(label(s.school), grades);
        }
        Map<String, List<Student>> classes = grades.get(label(s.grade));
        if (classes == null) {
            classes = new TreeMap<>();
            grades.put(label(s.grade), classes);
        }
        List<Student> students = classes.get(label(s.clazz));
        if (students == null) {
            students = new ArrayList<>();
            classes.put(label(s.clazz), students);
        }
        students.add(s);
    }
}
