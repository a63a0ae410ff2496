/*
 * Records a voice note from the microphone into an AMR file in a fixed folder on external storage,
 * plays it back, and returns the file name and length in seconds to the calling screen. soundPath
 * sets the mode: when it is empty the main button starts and stops recording, and when it is set
 * the button plays and pauses that file. A one-second Timer made by createTimer drives the
 * progress ring and counter through a main-thread Handler, and it also ends a recording once the
 * caller's limit is reached. Save, the back button, the home item, delete and onDestroy all run
 * gobackValidate first, so the recorder, player and timer are released.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.FileUtils;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.RoundProgressBar;
import com.melviro.orangediary.common.SystemHelper;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Description 录音界面
 */
public class MomentSoundActivity extends BaseActivity {

    private ImageView addSoundFileImage;
    private TextView addSoundTimeText;
    private Button deleteSoundButton;
    private ImageView soundIconImage;
    private RoundProgressBar progressBar;
    private TextView soundTimeText;
    private Button recodeSoundButton;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    /**
     * Folder for every recording and playback; the recorder's output and the player's source are
     * both sdPath + fileName, so fileName and soundPath hold only a bare file name.
     */
    private final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "maydiary/audio/";
    private String fileName = null;
    /**
     * recodeFlag is true while a recording runs; playFlag marks an open MediaPlayer and pauseFlag
     * a paused one. playOrRecode reads these flags to decide whether a tap starts, pauses or
     * resumes.
     */
    private boolean recodeFlag = false;
    private boolean playFlag = false;
    private boolean pauseFlag = false;
    private Timer timer = null;
    /**
     * Counter shown on screen. It starts at 1 and each tick adds one before posting, so the first
     * tick after one second shows 2. It is reset to 1 when recording stops, playback completes or
     * the file is deleted, but it is kept across a pause so a resume continues the count.
     */
    private int seconds = 1;
    /**
     * Cached once both permissions are confirmed, so later taps skip the permission check.
     */
    private boolean getPermission = false;
    /**
     * Empty means no sound yet (recording mode); when a recording stops it takes the value of
     * fileName.
     */
    private String soundPath = "";
    /**
     * Recorded length in seconds as text, taken from the caller's extra or from the final seconds
     * value in stopRecodeSound.
     */
    private String soundTime = "";
    /**
     * Recording limit in seconds from the caller, 60 if the extra is absent; it is also the ring's
     * maximum until a recording sets its own length.
     */
    private int soundLength = 0;

    private static final int REQUEST_RECODE_PERMISSION_CODE = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.moment_sound);
        Intent intent = this.getIntent();
        soundLength = intent.getIntExtra("soundLength", 60);
        String theme = SystemHelper.getThemeColor();
        TextView headerTitle = (TextView) this.findViewById(R.id.header_title_text);
        headerTitle.setText(R.string.custom_sound_title);
        ImageView topImage = (ImageView) this.findViewById(R.id.header_bg_image);
        topImage.setBackgroundColor(Color.parseColor(theme));
        Button returnButton = (Button) this.findViewById(R.id.header_goback_button);
        returnButton.setOnClickListener(view -> goback());
        Button saveButton = (Button) this.findViewById(R.id.header_confirm_button);
        saveButton.setText(R.string.saveBtnText);
        saveButton.setOnClickListener(view -> save());
        // The caller passes the current sound's file name and length. Quote marks are stripped
        // from the length text, so 12 followed by a quote mark becomes 12.
        soundPath = getIntent().getStringExtra("soundPath");
        soundTime = Objects.requireNonNull(getIntent().getStringExtra("soundTime")).replace("\"", "");
        // An existing sound is reused as the file to play; otherwise a new name is built from the
        // current time with an .amr extension for the next recording.
        if (soundPath.length() > 0) {
            fileName = soundPath;
        } else {
            fileName = DateFormatHelper.getSortTime(new Date()) + ".amr";
        }
        addSoundFileImage = (ImageView) this.findViewById(R.id.add_sound_file_image);
        if (soundPath.length() > 0) {
            addSoundFileImage.setBackgroundResource(R.mipmap.add_sound_file_yes);
        } else {
            addSoundFileImage.setBackgroundResource(R.mipmap.add_sound_file_no);
        }
        addSoundTimeText = (TextView) this.findViewById(R.id.add_sound_file_text);
        if (soundPath.length() > 0) {
            addSoundTimeText.setText("录音时长 " + soundTime + " 秒");
        } else {
            addSoundTimeText.setText(R.string.moment_add_sound);
        }
        deleteSoundButton = (Button) this.findViewById(R.id.delete_sound_button);
        deleteSoundButton.setBackgroundResource(R.mipmap.delete_sound_button);
        if (soundPath.length() <= 0) {
            deleteSoundButton.setVisibility(View.GONE);
        }
        deleteSoundButton.setOnClickListener(view -> deleteSoundFile());

        soundIconImage = (ImageView) this.findViewById(R.id.recode_icon_image);
        if (soundPath.length() > 0) {
            soundIconImage.setBackgroundResource(R.mipmap.play_icon_no);
        } else {
            soundIconImage.setBackgroundResource(R.mipmap.recode_icon_no);
        }
        progressBar = (RoundProgressBar)findViewById(R.id.round_progressbar);
        progressBar.setMax(soundLength);
        progressBar.setProgress(0);
        soundTimeText = (TextView) this.findViewById(R.id.sound_time_text);
        if (soundPath.length() > 0) {
            soundTimeText.setText(soundTime + " / " + soundLength);
        } else {
            soundTimeText.setText("0 / " + soundLength);
        }
        recodeSoundButton = (Button) this.findViewById(R.id.recode_sound_button);
        recodeSoundButton.setBackgroundColor(Color.parseColor(theme));
        if (soundPath.length() > 0) {
            recodeSoundButton.setText(R.string.play_recode_text);
        } else {
            recodeSoundButton.setText(R.string.start_recode_text);
        }
        // The first tap checks both permissions. If either is missing it requests them and the
        // action continues in onRequestPermissionsResult; otherwise the result is cached and the
        // tap proceeds.
        recodeSoundButton.setOnClickListener(view -> {
            if (!getPermission) {
                if (!checkRecodeSoundPermission()) {
                    requestRecodeSoundPermissions();
                } else {
                    getPermission = true;
                    playOrRecode();
                }
            } else {
                playOrRecode();
            }
        });
    }

    /**
     * 播放或录音
     */
    private void playOrRecode() {
        // Calls FileUtils.createBaseFloder unless the createFolderSuccess preference is set.
        if (!PreferencesUtils.getBoolean(MomentSoundActivity.this, "createFolderSuccess")) {
            FileUtils.createBaseFloder();
        }
        if (soundPath.length() > 0) {
            // Playback mode: a tap starts playback when nothing is playing, resumes it when
            // paused, and pauses it while it plays. Each start or resume gets a fresh timer
            // because pausing cancels the old one.
            if (!playFlag || pauseFlag) {
                createTimer();
                startPlaySound();
            } else {
                stopPlaySound();
            }
        } else {
            // Recording mode toggles on recodeFlag. The timer is created before recording starts,
            // so the failure path in startRecodeSound always has one to cancel.
            if (!recodeFlag) {
                createTimer();
                startRecodeSound();
            } else {
                stopRecodeSound();
            }
        }
    }

    /**
     * 录音计时器
     */
    private void createTimer() {
        // The no-argument Handler binds to the looper of the thread that calls createTimer, which
        // is the UI thread for taps and permission results, so handleMessage may update views
        // while the TimerTask runs on the Timer's own thread.
        @SuppressLint("HandlerLeak")
        Handler handler =new Handler( ) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what==1){
                    // Recording stops at the caller's soundLength; playback ticks never stop it.
                    if (recodeFlag && seconds >= soundLength) {
                        // With soundLength 60, the tick that brings seconds to 60 stops the
                        // recording about 59 seconds in, and soundTime becomes 60.
                        stopRecodeSound();
                    }  else {
                        progressBar.setProgress(seconds);
                        soundTimeText.setText(seconds + " / " + soundLength);
                    }
                }
                super.handleMessage(msg);
            }
        };
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                seconds += 1;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        // The first tick comes after one second, then one every second; the Timer thread runs
        // until cancel is called by stop, pause, completion or gobackValidate.
        timer.schedule(timerTask, 1000,1000);
    }

    /**
     * 删除录音文件
     */
    private void deleteSoundFile() {
        // The old file is left on disk. Playback and its timer are stopped, the references are
        // cleared, and a new timestamped name is chosen for the next recording.
        gobackValidate();
        pauseFlag = false;
        seconds = 1;
        progressBar.setProgress(0);
        fileName = DateFormatHelper.getSortTime(new Date()) + ".amr";
        // The ring's maximum goes back to the caller's limit, because stopRecodeSound had set it
        // to the recorded length.
        progressBar.setMax(soundLength);
        soundPath = "";
        soundTime = "";
        recodeFlag = false;
        playFlag = false;
        addSoundFileImage.setBackgroundResource(R.mipmap.add_sound_file_no);
        addSoundTimeText.setText(R.string.moment_add_sound);
        deleteSoundButton.setVisibility(View.GONE);
        soundIconImage.setBackgroundResource(R.mipmap.recode_icon_no);
        soundTimeText.setText("0 / " + soundLength);
        recodeSoundButton.setText(R.string.start_recode_text);
    }

    /**
     * 开始录音
     */
    private void startRecodeSound() {
        recodeFlag = true;
        recodeSoundButton.setText(R.string.stop_recode_text);
        soundIconImage.setBackgroundResource(R.mipmap.recode_icon_yes);
        // MediaRecorder needs the audio source set, then the output format, then the file and
        // encoder, and all of these before prepare. AMR narrowband matches the .amr file name.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(sdPath + fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Toast.makeText(AppInit.getContextObject(), "录音失败，请稍后再试", Toast.LENGTH_SHORT).show();
            System.out.println("=====================" + e.getMessage());
            // Nothing is recorded: the recorder and the timer are released and the screen is idle again.
            mRecorder.release();
            mRecorder = null;
            timer.cancel();
            timer = null;
            recodeFlag = false;
            recodeSoundButton.setText(R.string.start_recode_text);
            soundIconImage.setBackgroundResource(R.mipmap.recode_icon_no);
            return;
        }
        mRecorder.start();
    }

    /**
     * 停止录音
     */
    private void stopRecodeSound() {
        // Reached by the toggle or when the limit is hit; it needs both mRecorder and timer to be
        // set.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        timer.cancel();
        timer = null;
        recodeFlag = false;
        // Setting soundPath switches the screen to playback mode for the next tap.
        soundPath = fileName;
        soundTime = seconds + "";
        recodeSoundButton.setText(R.string.play_recode_text);
        addSoundFileImage.setBackgroundResource(R.mipmap.add_sound_file_yes);
        addSoundTimeText.setText("录音时长 " + soundTime + " 秒");
        soundIconImage.setBackgroundResource(R.mipmap.play_icon_no);
        deleteSoundButton.setVisibility(View.VISIBLE);
        soundTimeText.setText(seconds + " / " + soundLength);
        progressBar.setProgress(0);
        // The ring's maximum becomes the recorded length so playback fills it. For example, a
        // 12-second recording gives a maximum of 12 and a counter of 12 / 60 under a 60-second
        // limit.
        progressBar.setMax(seconds);
        seconds = 1;
    }

    /**
     * 开始播放
     */
    private void startPlaySound() {
        // Resume branch: the player from the earlier start is reused and continues from where the
        // pause left it.
        if (playFlag && pauseFlag) {
            pauseFlag = false;
            soundIconImage.setBackgroundResource(R.mipmap.play_icon_yes);
            recodeSoundButton.setText(R.string.stop_play_recode_text);
            mPlayer.start();
        } else {
            playFlag = true;
            soundIconImage.setBackgroundResource(R.mipmap.play_icon_yes);
            recodeSoundButton.setText(R.string.stop_play_recode_text);
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(sdPath + fileName);
                // prepare runs synchronously, so a file that cannot be opened raises the
                // IOException below, which resets the screen through playComplete.
                mPlayer.prepare();
                mPlayer.start();
                //给MediaPlayer设置播放完成后的监听事件
                mPlayer.setOnCompletionListener(mediaPlayer -> playComplete());
                //给MediaPlayer设置播放异常监听事件
                // Returning true marks the error handled, so the completion listener does not run
                // playComplete a second time.
                mPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                    playComplete();
                    return true;
                });
            } catch (IOException e) {
                playComplete();
            }
        }
    }

    /*
    播放完成后的函数
     */
    private void playComplete() {
        // Reached from the completion listener, the error listener or a failed start. It cancels
        // the timer, releases the player and restores the idle playback view with the recorded
        // length.
        timer.cancel();
        timer = null;
        playFlag = false;
        pauseFlag = false;
        soundIconImage.setBackgroundResource(R.mipmap.play_icon_no);
        recodeSoundButton.setText(R.string.play_recode_text);
        mPlayer.release();
        mPlayer = null;
        soundTimeText.setText(soundTime + "/" + soundLength);
        progressBar.setProgress(0);
        seconds = 1;
    }

    /**
     * 停止播放
     */
    private void stopPlaySound() {
        // A pause keeps mPlayer and seconds, so the next tap resumes through the first branch of
        // startPlaySound; only the timer is dropped.
        pauseFlag = true;
        mPlayer.pause();
        soundIconImage.setBackgroundResource(R.mipmap.play_icon_no);
        recodeSoundButton.setText(R.string.start_recode_text);
        timer.cancel();
        timer = null;
    }

    /**
     * 往主界面传递数据
     */
    public void save() {
        // Any recording or playback still running is stopped first. The caller then receives the
        // current soundPath and soundTime, which are both empty after a delete.
        gobackValidate();
        Intent intent = new Intent();
        intent.putExtra("soundPath", soundPath);
        intent.putExtra("soundTime", soundTime);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 关闭当前界面前销毁相关资源
     */
    private void gobackValidate() {
        // A running recorder always has a timer, since createTimer runs before startRecodeSound
        // and a failed prepare clears both.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            timer.cancel();
            timer = null;
        }
        if (mPlayer != null) {
            // During playback the timer may already be gone after a pause, hence the null check.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 关闭当前界面
     */
    private void goback() {
        gobackValidate();
        this.finish();
    }

    /**
     * 监测录音功能权限是否开启
     */
    private boolean checkRecodeSoundPermission() {
        // The non-short-circuit & evaluates both checks; the result is true only when both storage
        // write and audio recording are granted.
        return (ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                & (ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 申请权限
     */
    private void requestRecodeSoundPermissions() {
        // The answer arrives asynchronously in onRequestPermissionsResult under this request code.
        this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_RECODE_PERMISSION_CODE);
    }

    /**
     * 权限申请回调函数
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECODE_PERMISSION_CODE:
                // Starts at the number of results and drops once per denied result. Only 2, both
                // requested permissions granted, continues; a cancelled request has no results.
                int grantedCount = grantResults.length;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grantedCount--;
                    }
                }
                // On success the accessWrite preference is stored and the original tap is carried
                // out at once.
                if (grantedCount == 2) {
                    getPermission = true;
                    PreferencesUtils.putBoolean(MomentSoundActivity.this, "accessWrite", true);
                    playOrRecode();
                } else {
                    Toast.makeText(MomentSoundActivity.this, "您尚未授予录制声音的相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 标题栏监听事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item leaves through goback, so resources are released before finishing.
        if (item.getItemId() == android.R.id.home) {
            this.goback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving by the Back key or any other way releases the recorder, the player and the timer.
        gobackValidate();
        super.onDestroy();
    }
}
