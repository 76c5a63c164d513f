/*
 * Shows a countdown label and, after about four seconds or when the label is tapped, replaces
 * itself with AppPage. Before each route to AppPage, the timer is cancelled or cleared, so AppPage
 * is started once.
 */
package com.jalbeno.aigene.modules;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.aigene.R;
import com.jalbeno.library.delegate.CommonDelegate;

//启动页面
public class SplashPage extends CommonDelegate {
    private View root = null;
    private CountDownTimer timer = null;
    /**
     * The timer runs for count * 1000 = 4000 ms. Android delivers the first onTick right after
     * start, dropping count to 3 to match the initial "3s" tip.
     */
    private int count = 4;
    private TextView countDown = null;
    private String tip = "3s 跳转";

    @Override
    public Object setLayout() {
        return R.layout.page_splash;
    }

    @Override
    public void onBindView(Bundle bundle, View rootView) {
        root = rootView;
        countDown = rootView.findViewById(R.id.countDown);
        countDown.setText(tip);
        countDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from starting a second AppPage.
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
                startWithPop(new AppPage());
            }
        });
        jump();
    }

    private void jump(){
        timer = new CountDownTimer(count * 1000, 1000) {
            @Override
            public void onTick(long l) {
                count--;
                tip = count + "s 跳转";
                countDown.setText(tip);
            }

            @Override
            public void onFinish() {
                // Resets the counter and clears the timer reference before navigating, so
                // onDestroy has nothing left to cancel.
                count = 4;
                timer = null;
                startWithPop(new AppPage());
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a still-running countdown when the page goes away, so onFinish cannot navigate
        // from a destroyed page.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
