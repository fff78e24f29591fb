/*
 * Shows a paged, periodically re-sorted score board on the Display passed to the constructor. init
 * copies the students, computes the page count and starts a one-second Timer, whose ticks go
 * through a Handler so the views are touched on the handler's thread. Each tick updates a running
 * clock, and every few ticks fresh sorts the list and hands the current page to the adapter.
 * update swaps in new copies under the list's lock; isFinish switches to ranked order with pages
 * rotating every 15 seconds.
 */
package zcp.hh.com.androidzcp.hdmi;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;

public class ScorePresentation2 extends Presentation {

    public ScorePresentation2(Context outerContext, Display display) {
        super(outerContext, display);
    }
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.tv_timer) TextView tvTimer;
    @BindView(R.id.bg) LinearLayout bg;
    @BindView(R.id.tv_num) TextView tvNum;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_qs) TextView tvQs;
    @BindView(R.id.tv_qtime) TextView tvQtime;
    @BindView(R.id.tv_result) TextView tvResult;
    @BindView(R.id.listview) ListView listview;
    Timer myTimer;TimerTask task;
    public boolean isFinish;
    private Timer timer;
    /**
     * Rows per page; 15 students give 3 pages of 7, 7 and 1.
     */
    public final static int pagesize=7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorelayout2);
        ButterKnife.bind(this);
        tvTime.setTextColor(Color.WHITE);
        tvTime.setText("中长跑成绩公示");
        tvNum.setText("编号");
        tvName.setText("姓名");
        tvQs.setText("剩余圈");
        tvQtime.setText("圈时");
        tvResult.setText("总用时");
        tvTimer.setText("00 : 00");
    }
    int page;
    public void init(List<Student> list){
        // An empty list leaves the timer unstarted and the adapter unset.
        if(list.size()==0)return;
        clock();
        start= System.currentTimeMillis();
         // Page count is the ceiling of size over pagesize: 14 gives 2, 15 gives 3.
         page = list.size() % pagesize == 0 ?  list.size() / pagesize :  list.size() / pagesize + 1;
        for(Student s:list){
            myList.add((Student)s.clone());
        }
        // The last page slices to the list end and other pages to a full pagesize; with one page
        // (now 0, page 1) the whole list is shown.
        if(now==page-1){
            listview.setAdapter(new EasyAdapter<>(getContext(), ScoreHolder2.class,new ArrayList<>(myList.subList(now*pagesize,myList.size()))));
        }else
            listview.setAdapter(new EasyAdapter<>(getContext(), ScoreHolder2.class,new ArrayList<>(myList.subList(now*pagesize,(now+1)*pagesize))));
    }
    int now;
    int count=0;
    public void update(List<Student> list){
        // update and fresh both lock myList, so a list replaced from another thread is not read
        // partway through a sort or slice.
        synchronized (myList) {
            myList.clear();
            for (Student s : list) {
                myList.add((Student) s.clone());
            }
        }
    }
    public final static SimpleDateFormat msdf = new SimpleDateFormat("mm : ss");
    List<Student> myList=new ArrayList<>();
    public void fresh(){
        synchronized (myList) {
            if (myList.size() == 0) return;
            // once finished, rotate to the next page every 15 seconds
            if(isFinish){
                long t=System.currentTimeMillis();
                // After 15000 ms on one page, now moves on and wraps: with 3 pages it goes 0, 1,
                // 2, 0.
                if(t-start>=15000){
                    now++;
                    now=now%page;
                    start=t;
                }
            }

            if (isFinish) {
                tvQs.setText("名次");
                // Finished results are sorted ascending by string, and mc receives each student's
                // 1-based position in that order.
                Collections.sort(myList, new Comparator<Student>() {
                    @Override
                    public int compare(Student o1, Student o2) {
                        String resOld = o1.getResult();
                        String resNew = o2.getResult();
                        return resOld.compareTo(resNew);
                    }
                });
                for (int i = 0; i < myList.size(); i++) {
                    myList.get(i).mc=i+1;
                }
            } else
                Collections.sort(myList, new Comparator<Student>() {
                    @Override
                    public int compare(Student o1, Student o2) {
                        String resOld = o1.getResult();
                        String resNew = o2.getResult();
                        return resNew.compareTo(resOld);
                    }
                });
            // subList throws when the slice falls outside myList, e.g. after update shrinks it;
            // the catch then leaves the adapter's earlier items in place.
            try {
                if (now == page - 1) {
                    ((EasyAdapter)listview.getAdapter()).setItems(new ArrayList<>(myList.subList(now * pagesize, myList.size())));
                } else
                    ((EasyAdapter)listview.getAdapter()).setItems(new ArrayList<>(myList.subList(now * pagesize, (now + 1) * pagesize)));
            }catch (Exception e){}
        }
    }
    long start;
    /**
     * Built with no Looper argument, the Handler runs on the thread that creates the presentation,
     * so the Timer thread reaches the views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count++;
            // The clock shows the time elapsed since Student.startTime as minutes and seconds,
            // only while Machine reports a test and that time has passed.
            if(Machine.getInstance().isTest&&SystemClock.elapsedRealtime() >Student.startTime) {
                tvTimer.setText(msdf.format(SystemClock.elapsedRealtime() -Student.startTime));
            }
            // fresh runs every second tick while running and every fifth tick once finished; count
            // keeps growing across both modes.
            if(count%(isFinish?5:2)==0) {
                fresh();
            }
        }
    };
    private void clock() {
        myTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        myTimer.scheduleAtFixedRate(task, 1000, 1000);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Timer and task are cancelled and dropped so no tick arrives after stop, and the clock
        // text is reset.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        tvTimer.setText("00 : 00");
    }
}
