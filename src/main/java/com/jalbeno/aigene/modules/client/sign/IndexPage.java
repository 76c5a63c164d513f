/*
 * Shows the user's sign-in points, the running sign-in count and this month's sign-in days on a
 * calendar, and lets the user sign in once for today. onBindView wires the detail action, the sign
 * button and the rules link, and sets the calendar header. When the page is first shown,
 * onLazyInitView calls getData, which fills today's award, the sign state, the points and the
 * month list, then marks the days through initData. A successful sign-in updates these same fields
 * locally, saves the new points on the stored user, and appends today to monthList before marking
 * the calendar again.
 */
package com.jalbeno.aigene.modules.client.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.R;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.net.Http;
import com.jalbeno.aigene.net.RequestParams;
import com.jalbeno.aigene.net.Response;
import com.jalbeno.aigene.net.ResponseCallback;
import com.jalbeno.aigene.ui.page.CommonBackDelegate;
import com.jalbeno.library.delegate.CommonDelegate;
import com.jalbeno.library.ui.UILoading;
import com.jalbeno.library.ui.UIToast;
import com.jalbeno.library.util.MiscUtilTool;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IndexPage extends CommonBackDelegate {

    /**
     * These helpers and the user are taken from BaseConfig once, when the page object is created;
     * user supplies the ids for both requests.
     */
    private CommonDelegate delegate = BaseConfig.getRootDelegate();

    private UILoading loading = BaseConfig.getLoading();

    private UIToast toast = BaseConfig.getToast();
    private User user = BaseConfig.getUser(1);
    private TextView jf_value = null;
    private TextView sign_count = null;
    private TextView sign_btn = null;
    private TextView jf_rule = null;

    /**
     * Current points total. It is set from the server in getData, grows by jf on each successful
     * sign-in, and is passed to the history page.
     */
    private int currentJF = 0;
    /**
     * Points awarded for today's sign-in, set by getData. It is sent as integral and added to
     * currentJF on success.
     */
    private int jf = 0;
    private int allCount = 0;

    private CalendarLayout calendarLayout = null;
    private CalendarView calendarView = null;
    private TextView yearView = null;
    /**
     * True once today is signed, either from the server or after a successful sign-in; the click
     * handler then sends no request.
     */
    private boolean hasSign = false;

    private String jfInfo = "";
    /** This month's sign-ins as marked on the calendar. */
    private ArrayList<JSONObject> monthList = new ArrayList<>();


    public IndexPage(String title) {
        super(title);
    }

    @Override
    public Object setLayout() {
        return R.layout.page_jf_sign;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View root) {
        super.onBindView(savedInstanceState, root);
        setActionView("积分明细", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The history page shows whatever total currentJF holds at the moment of the tap.
                bundle.putInt(SignHistoryPage.JF, currentJF);
                delegate.start(SignHistoryPage.getInstance(bundle));
            }
        });

        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == sign_btn.getId()) {
                    if (hasSign) return;
                    /** 调用签到接口 */
                    loading.show();
                    Calendar calendar = Calendar.getInstance();
                    // The same string is sent as date and later stored in monthList, where
                    // initData takes the day from its third '-'-separated part.
                    String toDay = MiscUtilTool.getTime(calendar.getTime());
                    RequestParams params = new RequestParams();
                    params.put("user_id", user.getUserId());
                    params.put("log_id", user.getLogId());
                    params.put("integral", jf);
                    params.put("date", toDay);
                    Http.get("https://backend.example/api/Signin/sign_add", params, new Response(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject resp) {
                            loading.dismiss();
                            toast.setMessage(resp.getString("msg"));
                            toast.show();
                            hasSign = true;
                            sign_btn.setText("已签到");
                            // The count and the points are updated locally from the values already
                            // held, without calling getData again.
                            allCount = allCount + 1;
                            sign_count.setText("您已累计签到" + allCount + "天，继续加油！");
                            currentJF = currentJF + jf;
                            // The new total is set on a freshly read user and written to the
                            // stored user rows matched by type = 1.
                            User user = BaseConfig.getUser(1);
                            user.setJf(String.valueOf(currentJF));
                            user.updateAll("type = ?", "1");
                            jf_value.setText(String.valueOf(currentJF));
                            JSONObject signed = new JSONObject();
                            signed.put("date", toDay);
                            // Today is appended, and initData rebuilds every calendar mark from
                            // the whole list.
                            monthList.add(signed);
                            initData(monthList);
                        }

                        @Override
                        public void onFail() {
                            loading.dismiss();
                        }
                    }));

                } else if (jf_rule.getId() == view.getId()) {
                    int articleID = 4;
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", articleID);
                    delegate.start(SinglePage.getInstance("积分规则", bundle));
                }
            }
        };

        /** 当前积分 */
        jf_value = root.findViewById(R.id.jf_value);
        // Shows the locally stored points until getData replaces them with the server value.
        jf_value.setText(user.getJf());

        /** 累计签到 */
        sign_count = root.findViewById(R.id.sign_count);

        sign_btn = root.findViewById(R.id.sign_btn);
        sign_btn.setOnClickListener(mClickListener);

        /** 积分规则 */
        jf_rule = root.findViewById(R.id.jf_rule);
        jf_rule.setOnClickListener(mClickListener);

        yearView = root.findViewById(R.id.year);
        calendarLayout = root.findViewById(R.id.calendar);
        calendarView = root.findViewById(R.id.calendarView);
        int year = calendarView.getCurYear();
        int mon = calendarView.getCurMonth();

        //设置年月
        yearView.setText(year + "年" + mon + "月");
        calendarView.setMonthViewScrollable(false);

        // The header follows any month change, while initData always marks days in the calendar's
        // current year and month.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                yearView.setText(year + "年" + month + "月");
            }
        });
    }

    /**
     * Only the day part of each date is used; year and month come from the calendar's current
     * date. For example, a date whose third part is "07" marks day 7 of the current month. The map
     * passed to setSchemeDate is built from list alone on each call.
     */
    private void initData(ArrayList<JSONObject> list) {
        int year = calendarView.getCurYear();
        int mon = calendarView.getCurMonth();
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (JSONObject item : list) {
            String[] arr = StringUtils.split(item.getString("date"), "-");
            // The key is the toString of a calendar with the same year, month and day, so two
            // entries for one day keep only the last value. Integer.parseInt throws if the day
            // part is not a number.
            map.put(getSchemeCalendar(year, mon, Integer.parseInt(arr[2]), "20").toString(), getSchemeCalendar(year, mon, Integer.parseInt(arr[2]), "50"));
        }
        calendarView.setSchemeDate(map);
    }

    /**
     * Builds a library calendar day carrying the given scheme text.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, String scheme) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(scheme);
        return calendar;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The data loads when the page is first shown, not when its views are bound.
        getData();
    }

    private void getData() {
        loading.show();
        RequestParams params = new RequestParams();
        params.put("user_id", user.getUserId());
        params.put("log_id", user.getLogId());
        Http.get("https://backend.example/api/Signin/index", params, new Response(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                jfInfo = JSONObject.toJSONString(resp);
                // Response keys are used as the server spells them, and each getInteger result is
                // unboxed into an int field.
                jf = resp.getInteger("tody_integral");
                hasSign = resp.getInteger("today_is_signin") == 1;
                currentJF = resp.getInteger("integral");
                jf_value.setText(String.valueOf(currentJF));

                allCount = resp.getInteger("singin_count");
                sign_count.setText("您已累计签到" + allCount + "天，继续加油！");

                if (hasSign) {
                    sign_btn.setText("已签到");
                } else {
                    sign_btn.setText("点击签到");
                }

                // monthList is replaced by the server's list, so a later sign-in appends to this
                // new list.
                monthList = (ArrayList<JSONObject>) JSONObject.parseArray(resp.getString("this_month_list"), JSONObject.class);

                initData(monthList);

                loading.dismiss();
            }

            @Override
            public void onFail() {
                loading.dismiss();
            }
        }));
    }
}
