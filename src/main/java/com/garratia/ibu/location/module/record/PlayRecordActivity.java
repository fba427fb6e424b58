/*
 * Plays one audio file whose path arrives in the launching intent's filepath extra, with a single
 * button that toggles between play and pause. onCreate prepares a MediaPlayer from that path.
 * Pressing play starts playback and a Timer whose task posts a message every 193 ms, and mHandler
 * handles it on the main thread by showing the current position as hours, minutes and seconds.
 * Pressing stop, playback completion and destruction each cancel the timer. The button's label
 * decides what a press does, isPlay gates the display refresh, and onDestroy releases the player.
 */
package com.garratia.ibu.location.module.record;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayRecordActivity extends Activity implements View.OnClickListener {

    private Button playButton;
    private ImageView cancleButton;
    private TextView recordTextView;

    //定义媒体播放器
    private MediaPlayer mp;

    // 定义音频地址
    private String path;

    // 定义是否正在播放
    private boolean isPlay = false;
    private boolean isPause = false;

    /**
     * Duration in milliseconds of the prepared file; it stays 0 if preparation fails.
     */
    private long totalRecordTime = 0;

    /**
     * 设置定时器 Timer 作用：设置计划任务，但时间到的时候，会执行相应的TimeTask
     */
    private Timer timer;
    /**
     * Interval in milliseconds both before the first refresh and between refreshes of the shown
     * position.
     */
    private final int maxtime = 193;
    private final int mesWhat = 1;


    public String formatFloat (long recordTime) {
        // Narrows to int for fomatTimeToMs, so positions beyond Integer.MAX_VALUE milliseconds
        // would wrap.
        int duration = (int) recordTime;
        return PlayRecordActivity.fomatTimeToMs(duration);
    }

    /**
     * 将毫秒数转换为时分秒
     *
     * @param time
     * @return
     */
    public static String fomatTimeToMs (int time) {
        String h, m, s, ms;
        // Zero or negative input returns a fixed string that includes milliseconds, while any
        // positive input returns only hours, minutes and seconds, each padded to two digits; hours
        // past 99 take more digits. For example, 3723456 gives 3723 seconds, 62 minutes and 1
        // hour, so 01:02:03.
        if (time <= 0) {
            return "00:00:00.000";
        } else {
            long temp;  //得到小时
            temp = time / 1000 / 60 / 60;
            if (temp < 10)
                h = "0" + temp;
            else
                h = temp + "";

            temp = time / 60 / 1000 % 60;
            if (temp < 10) {
                m = "0" + temp;
            } else
                m = temp + "";
            //得到秒

            temp = time / 1000 % 60;
            if (temp < 10) {
                s = "0" + temp;
            } else
                s = temp + "";

            temp = time % 1000;
            if (temp < 10)
                ms = "00" + temp;
            else if (temp < 100)
                ms = "0" + temp;
            else
                ms = temp + "";

            return h + ":" + m + ":" + s;   //时分秒
        }
    }

    /***********************************************************************************************
     * 处理Handler
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case mesWhat:
                    // Refreshes only while isPlay is set and the player reports it is playing; the
                    // isPlaying call is guarded, so an exception from the player leaves the shown
                    // time as it was.
                    if (isPlay) {
                        boolean isplay = false;
                        try {
                            isplay = mp.isPlaying();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isplay) {
                            recordTextView
                                    .setText(formatFloat(mp.getCurrentPosition()));
                        }


                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which is why it comes ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        // 获取程序界面中的控件
        initUI();
        bindEvents();

        // 创建MediaPlayer对象
        mp = new MediaPlayer();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with a filepath string; getExtras returns null
        // when there are none, and this line would then throw.
        path = bundle.getString("filepath");
        initMediaPlayer(path);

        // 为MediaPlayer播放完成事件绑定监听器
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion (MediaPlayer arg0) {

                // On completion the refresh timer stops and the label goes back to the play text,
                // so the next press takes the play branch again; clearing isPlay makes any refresh
                // message still queued do nothing.
                if (timer != null)
                    timer.cancel();

                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                }

                playButton.setText(R.string.play_record);
                isPlay = false;
            }
        });

    }

    protected void initUI () {
        recordTextView = (TextView) findViewById(R.id.play_time);
        playButton = (Button) findViewById(R.id.play1);
        cancleButton = (ImageView) findViewById(R.id.leftImage);

    }

    protected void bindEvents () {
        playButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

    }

    public void initMediaPlayer (String path) {
        // reset returns the player to its idle state so setDataSource can be called; prepare
        // blocks until the file is ready, here on the main thread during onCreate.
        mp.reset();
        try {
            // 如果音频文件来自其他地方，而不是assets下的音频文件
            // 指定需要播放的音频文件的存放路径
            mp.setDataSource(path);
            mp.prepare();// 准备声音
            totalRecordTime = mp.getDuration();
            System.out.println("==============" + formatFloat(totalRecordTime));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playMusic () {
        try {
            // After stopMusic has paused the player, start resumes from the paused position; after
            // completion, start plays from the beginning.
            isPause = false;
            mp.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMusic () {

        try {
            if (timer != null)
                timer.cancel();

            // Pausing rather than stopping keeps the player prepared, so playMusic can start it
            // again without another prepare; isPlay changes only if the player was actually
            // playing.
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                isPlay = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick (View v) {
        // The button's current label picks the action, so the two string resources must differ; a
        // label matching neither does nothing.
        String stop = playButton.getText().toString().trim();
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.play1:
                if (getString(R.string.play_record).equals(stop)) {
                    isPlay = true;
                    // A new Timer is made on each play press because a cancelled Timer cannot
                    // schedule again; stopMusic and completion cancel the previous one.
                    timer = new Timer();
                    /**
                     *
                     * schedule(TimerTask task, long delay, long period) 安排指定的任务从指定的延迟后开始进行重复的固定延迟执行。
                     * 参数: task:所要安排的任务。delay:执行任务前的延迟时间，单位是毫秒。period:执行各后续任务之间的时间间隔，单位是毫秒。
                     */
                    timer.schedule(new MyTimerTask(), maxtime, maxtime);
                    playButton.setText(R.string.stop);
                    playMusic();
                } else if (getString(R.string.stop).equals(stop)) {
                    playButton.setText(R.string.play_record);
                    stopMusic();
                }
                break;

        }
    }

    @Override
    protected void onDestroy () {
        // The timer is cancelled first so refresh messages stop being posted, queued ones are then
        // dropped, and the player is released last, once nothing is left to query it.
        if (timer != null)
            timer.cancel();
        mHandler.removeMessages(mesWhat);
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run () {
            //通知Handler刷新播放时间
            Message msg = new Message();
            // The task runs on the Timer's own thread, so it only posts a message; the view update
            // happens in mHandler on the main thread, where views may be touched.
            msg.what = mesWhat;
            mHandler.sendMessage(msg);
        }
    }

}
