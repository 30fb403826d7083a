/*
 * Shows a game-supplied video clip over the game view. playVideo tears down any earlier player,
 * builds a new MediaPlayer and SurfaceView sized from the VideoParam, and loads the source once
 * the surface exists. Playback starts in checkPlay only after the player is prepared and either
 * autoPlay is set or the play button was pressed. It seeks to the start, to the loop start, or to
 * a position saved when the surface went away. An end timer cuts each pass at end or loopEnd, then
 * loops, removes the video or pauses it, while a second timer reveals the skip button. Non-looping
 * ends, skips and errors report to the IVideoListener through onPlayEndCallback, and destroyVideo
 * resets the shared flags, timers and views.
 */
package com.lt.xd.game.platform;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one video at a time on a SurfaceView inside its own AbsoluteLayout, which is added to the
 * given FrameLayout. A poster and play-button overlay sits above the video until playback starts.
 * Timer callbacks run on Timer threads and post their work to the UI thread.
 */
public class EgretVideoView implements View.OnClickListener {
    private static final String TAG = "EgretVideoView";

    MediaPlayer mediaPlayer = null;         // 媒体对象
    SurfaceView sfv = null;
    Activity context = null;
    public VideoParam videoParam;           // 视屏数据
    SurfaceHolder.Callback callback = null; // surfaceView监听回调对象
    FrameLayout frameLayout = null;
    AbsoluteLayout container = null;             // 视频容器
    AbsoluteLayout videoPreloadLayout = null;   // 视频预加载容器
    ImageView videoPoster = null;           // 视频预加载图片
    Button btnPlay = null;                  // 开始播放按钮
    /**
     * Saved by surfaceDestroyed and used once by checkPlay, which seeks here instead of start or
     * loopStart when it is above zero; cleared after each start and by destroyVideo.
     */
    private int currentPosition = 0;           // 断点值
    private boolean isPlaying = false;         // 是否是播放中
    private boolean isLoaded = false;          // 是否加载完成
    private boolean isSurfaceCreated = false;   // surface 是否加载完成
    /**
     * Gates checkPlay: set by onPrepared, and by surfaceCreated when the clip is already loaded;
     * cleared when the surface is destroyed.
     */
    private boolean videoReady = false;        // 视频是否准备播放
    /**
     * Reset by each playVideo, so one click counts per video.
     */
    private boolean isClickPlay = false;       // 是否点击过UI播放按钮
    /**
     * Selects the active range: start/end while true, loopStart/loopEnd once the first pass has
     * ended.
     */
    private boolean isFirst = true;            // 每次进来播放视屏是第一次播放
    /**
     * Non-null while an end timer is pending; the completion listener returns early in that case,
     * so the timer decides what happens at the end.
     */
    private Timer timer = null;                 // 视频时长计时器
    private Timer skipTimer = null;             // 显示跳过按钮计时器
    IVideoListener videoListener;                // video 组件回调接口

    /**
     * Adds an empty container to the frame right away and builds the poster overlay once; every
     * playVideo reuses that overlay, and the play button's click comes back to onClick.
     */
    public EgretVideoView(Activity context, FrameLayout frameLayout, IVideoListener listener) {
        this.context = context;
        this.videoListener = listener;
        this.frameLayout = frameLayout;
        this.container = new AbsoluteLayout(context);
        this.frameLayout.addView(container);

        videoPreloadLayout = new AbsoluteLayout(context);
        videoPoster = new ImageView(this.context);
        videoPreloadLayout.addView(videoPoster);
        btnPlay = new Button(this.context);
        Drawable drawable = context.getResources().getDrawable(android.R.drawable.ic_media_play);
        btnPlay.setBackground(drawable);
        videoPreloadLayout.addView(btnPlay);
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the first click per video counts; the flag also makes checkPlay accept a
        // non-autoPlay video.
        if (v == this.btnPlay) {
            if (this.isClickPlay) {
                return;
            }
            this.isClickPlay = true;
            checkPlay();
        }
    }

    /**
     * Resets the per-video flags before anything else, so the new video can't inherit a click, a
     * loaded state or the looping phase from the old one.
     */
    public void playVideo(final VideoParam videoParam) {
        this.isPlaying = false;
        this.isFirst = true;
        this.isClickPlay = false;
        this.isLoaded = false;
        this.videoParam = videoParam;
        // Drops the old surface and the overlay; startPlayVideo then adds the new SurfaceView
        // first, so the overlay added after it draws on top.
        container.removeAllViews();
        // 1，播放录屏视屏
        startPlayVideo();
        // 2，显示封面或按钮
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                videoParam.w, videoParam.h,  videoParam.x, videoParam.y);
        videoPreloadLayout.setLayoutParams(params);
        // removeAllViews left the overlay without a parent, so it is added back; the check avoids
        // adding a view that already has a parent, which Android rejects.
        if (videoPreloadLayout.getParent() == null) {
            container.addView(videoPreloadLayout);
        }
        videoPreloadLayout.setVisibility(View.VISIBLE);
        // With autoPlay the button is hidden because checkPlay starts without a click.
        if (videoParam.autoPlay) {
            btnPlay.setVisibility(View.INVISIBLE);
        } else {
            btnPlay.setVisibility(View.VISIBLE);
            // 居中处理
            final AbsoluteLayout.LayoutParams btnPlayLayoutParams =
                    (AbsoluteLayout.LayoutParams) btnPlay.getLayoutParams();
            // The button's size is known only after layout, so centring waits for the first global
            // layout and then unregisters itself. Example: w = 640 and a 96-wide button give x =
            // (640 - 96) / 2 = 272.
            btnPlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    btnPlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    btnPlayLayoutParams.x = (videoParam.w - btnPlay.getWidth()) / 2;
                    btnPlayLayoutParams.y = (videoParam.h - btnPlay.getHeight()) / 2;
                    btnPlay.setLayoutParams(btnPlayLayoutParams);
                }
            });
        }
    }



    /**
     * Asks the player rather than the isPlaying field, so it reports false once the player is
     * paused or released.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return this.mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Creates the player and a fresh SurfaceView placed by the VideoParam rectangle, and wires the
     * prepared, error and completion listeners; loading the source waits for surfaceCreated.
     */
    private void initVideo() {
        Point size = videoListener.getStageSize();

        int disW = videoParam.w;
        int disH = videoParam.h;
        int disX = videoParam.x;
        int disY = videoParam.y;

        AbsoluteLayout.LayoutParams params = null;
        // A clip 1280 wide or 720 high or larger is scaled to cover the stage at 16:9 and centred.
        // Example: stage 2340x1080 gives scale max(1.828, 1.5) = 1.828, size 2340x1316 and y =
        // (1080 - 1316) * 0.5 = -118, so it extends past the top and bottom.
        if (disW >= 1280 || disH >= 720) {
            float scaleXY = Math.max(size.x / 1280.0F, size.y / 720.0F);
            disW = (int) (1280 * scaleXY);
            disH = (int) (720 * scaleXY);
            disX = (int) ((size.x - disW) * 0.5);
            disY = (int) ((size.y - disH) * 0.5);
            params = new AbsoluteLayout.LayoutParams(disW, disH, disX, disY);
        } else {
            params = new AbsoluteLayout.LayoutParams(disW, disH, disX, disY);
        }
        this.mediaPlayer = new MediaPlayer();
        this.sfv = new SurfaceView(this.context);
        this.sfv.setLayoutParams(params);//设置显示视频显示的大小
        if (container.indexOfChild(this.sfv) == -1) {
            container.addView(this.sfv);
        }
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mediaPlayer准备好了，就开始播放
                EgretVideoView.this.videoReady = true;
                // Marks the clip loaded, so a later surfaceCreated only resumes instead of loading
                // it again.
                EgretVideoView.this.isLoaded = true;
                checkPlay();
            }
        });

        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 错误处理: the player can't go on, so it is released and the game hears the end.
                destroyVideo();
                onPlayEndCallback();
                return true; //表示自定义处理错误，否则MediaPlayer会回调OnCompletionListener
            }
        });

        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // While an end timer is pending, its task decides what follows the end.
                if (timer != null) {
                    return;
                }
                // Loop: isFirst turns false, so the seek goes to loopStart and addEndTimer
                // measures loopEnd - loopStart; setLooping lets the player wrap by itself after
                // this.
                if (videoParam.isLoop) {
                    isFirst = false;
                    mp.start();
                    mp.seekTo(videoParam.loopStart);
                    mp.setLooping(true);
                    addEndTimer();
                } else {
                    if (videoParam.autoRemove) {
                        // 销毁
                        destroyVideo();
                    }
                    onPlayEndCallback();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    isPlaying = false;
                }
            }
        });
    }

    /**
     * Registers the surface callback once per SurfaceView; destroyVideo removes it and nulls the
     * callback, so each new video gets a fresh one. If isSurfaceCreated is already true, playback
     * is tried at once.
     */
    private void buildSurfaceListener() {
        final SurfaceHolder holder = this.sfv.getHolder();
        if (this.callback == null) {
            this.callback = new SurfaceHolder.Callback() {
                // Saves the position and pauses, because the player can't draw without a surface;
                // the cleared flags make checkPlay wait for surfaceCreated, which resumes from
                // currentPosition.
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (EgretVideoView.this.mediaPlayer != null) {
                        currentPosition = EgretVideoView.this.mediaPlayer.getCurrentPosition();
                        EgretVideoView.this.mediaPlayer.pause();
                    }
                    videoReady = false;
                    isPlaying = false;
                    isSurfaceCreated = false;
                }

                public void surfaceCreated(SurfaceHolder holder) {
                    isSurfaceCreated = true;
                    // The player is already prepared, so it only resumes, through checkPlay, from the
                    // saved position. Otherwise it is reset and loaded from scratch.
                    if (isLoaded) {
                        videoReady = true;
                        checkPlay();
                    } else {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDisplay(holder);
                            String videoPath = null;
                            // A path starting with http is used as a URL; anything else is first
                            // looked up by file name in the preload directory.
                            if (videoParam.videoPath.indexOf("http") == 0) {
                                videoPath = videoParam.videoPath;
                            } else {
                                videoPath = ((MainActivity)context).getPreloadFileDirByFileName(videoParam.videoPath);
                            }
                            File file = new File(videoPath);
                            // An http path normally fails this file check and reaches the else
                            // branch, where it becomes a network source.
                            if (file.exists()) {
                                // 预加载目录中存在
                                mediaPlayer.setDataSource(context, Uri.fromFile(new File(videoPath)));
                                Log.i(TAG, "open video preload:"+videoPath);
                            } else {
                                // Not preloaded: a relative path is resolved under the game asset
                                // root and opened from the APK assets.
                                videoPath = ((MainActivity)context).gameAssetRootPath + videoParam.videoPath;
                                if (videoParam.videoPath.indexOf("http") == 0) {
                                    videoPath = videoParam.videoPath;
                                    Log.i(TAG, "open video:"+videoPath);
                                    mediaPlayer.setDataSource(videoPath);
                                } else {
                                    AssetFileDescriptor fileDescriptor = context.getAssets().openFd(videoPath);
                                    try {
                                        Log.i(TAG, "open video:"+videoPath);
                                        // -1 length标志 assets文件
                                        if (fileDescriptor.getLength() < 0) {
                                            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor());
                                        } else {
                                            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                                        }
                                        fileDescriptor.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        fileDescriptor.close();
                                    }
                                }
                            }
                            // Returns at once; onPrepared later sets isLoaded and videoReady and
                            // calls checkPlay.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing can play: the player is released and the game hears the end.
                            destroyVideo();
                            onPlayEndCallback();
                        }
                    }
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    //改变
                    EgretVideoView.this.mediaPlayer.setDisplay(holder);
                    Log.e(TAG, "change width: " + width + " height: " + height);
                }
            };
            holder.addCallback(this.callback);
        }
        if (isSurfaceCreated) {
            checkPlay();
        }
    }

    // 启动播放
    private void startPlayVideo() {
        // 销毁就的视频
        destroyVideo();
        // 创建mediaPlayer
        initVideo();
        // 创建 sfv 监听
        buildSurfaceListener();
    }

    /**
     * onPrepared, onClick and surfaceCreated can call this in any order; playback starts on
     * whichever call finds every condition met, and isPlaying keeps it from starting twice.
     */
    private void checkPlay() {
        if (this.videoReady && (this.videoParam.autoPlay || this.isClickPlay)) {
            if (this.isPlaying) {
                return;
            }
            this.isPlaying = true;
            // A saved position wins; otherwise the first pass uses start and later passes use
            // loopStart. Example: isFirst true, currentPosition 0 and start 2000 seek to 2000 ms;
            // after a surface loss at 5300 the seek goes to 5300.
            int seekTo = this.isFirst ? (this.currentPosition > 0 ? this.currentPosition : videoParam.start) : (this.currentPosition > 0 ? this.currentPosition : videoParam.loopStart);
            this.mediaPlayer.start();
            this.mediaPlayer.seekTo(seekTo);
            // The saved position is used once, so a later loop pass returns to loopStart.
            this.currentPosition = 0;
            if (this.videoListener != null) {
                this.videoListener.onPlayStart();
            }
            addEndTimer();
            removeVideoPoster();
            // showSkipTime is a delay in ms; the button shows only if the video still plays when
            // it elapses, and at once when the value is 0 or less.
            if (this.videoParam.showSkipTime > 0) {
                if (skipTimer != null) {
                    skipTimer.cancel();
                    skipTimer = null;
                }
                skipTimer = new Timer();
                skipTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the timer once it has fired ends its thread; the task runs
                        // only once.
                        if (skipTimer != null) {
                            skipTimer.cancel();
                            skipTimer = null;
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (videoListener != null && isPlaying()) {
                                    videoListener.showSkipBtn();
                                }
                            }
                        });
                    }
                }, this.videoParam.showSkipTime);
            } else if (this.videoListener != null) {
                // 直接显示
                this.videoListener.showSkipBtn();
            }
        }
    }

    /**
     * Arms a one-shot timer for the current pass: the end point, capped at the clip duration,
     * minus the pass start. Example: end 10000, duration 8000 and start 2000 give min(8000, 10000)
     * - 2000 = 6000 ms. An end of 0 or less arms nothing, and a timer already pending is kept.
     */
    private void addEndTimer() {
        // 取播放时长
        int playTime = 0;
        if (isFirst) {
            playTime = this.videoParam.end;
        } else {
            playTime = this.videoParam.loopEnd;
        }
        if (playTime > 0) {
            playTime = Math.min(this.mediaPlayer.getDuration(), playTime);
            int start = isFirst ? videoParam.start : this.videoParam.loopStart;
            playTime = Math.abs(playTime - start);
            if (playTime > 0 && timer == null) {
                // endTimer remembers this timer, so the UI task can tell whether it has since been
                // cancelled or replaced.
                final Timer endTimer = timer = new Timer(this.videoParam.uid);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The views and the player belong to the UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A video destroyed or replaced since the timer fired is left alone.
                                if (timer != endTimer) {
                                    return;
                                }
                                timer = null;
                                isPlaying  = false;
                                isFirst = false;
                                // isPlaying was cleared just above, so checkPlay restarts at
                                // loopStart and arms a timer for loopEnd.
                                if (videoParam.isLoop) {
                                    mediaPlayer.setLooping(true);
                                    checkPlay();
                                } else if (videoParam.autoRemove){
                                    skipVideo();
                                } else {
                                    mediaPlayer.pause();
                                    onPlayEndCallback();
                                }
                            }
                        });
                    }
                }, playTime);
            }
        }
    }

    private void removeVideoPoster() {
        if (videoPreloadLayout != null) {
            videoPreloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the skip event id when one is set, tears the video down, then reports the end as for a
     * finished clip, so the completion id is sent too.
     */
    public void skipVideo() {
        if (this.videoParam.skipId != null && !this.videoParam.skipId.isEmpty()) {
            this.videoListener.gameEvent(this.videoParam.skipId);
        }
        // skip 均销毁
        destroyVideo();
        onPlayEndCallback();
    }

    /**
     * Sends the completion event id when one is set, then onPlayEnd; with no listener nothing is
     * reported.
     */
    private void onPlayEndCallback() {
        if (videoListener != null) {
            if (this.videoParam.completeId != null && !this.videoParam.completeId.isEmpty()) {
                this.videoListener.gameEvent(this.videoParam.completeId);
            }
            videoListener.onPlayEnd();
        }
    }

    // 视屏销毁
    public void destroyVideo() {
        this.isLoaded = false;
        this.isSurfaceCreated = false;
        this.currentPosition = 0;
        this.isPlaying = false;
        if (this.mediaPlayer != null) {
            // The player is stopped before release, and the field is nulled so isPlaying() falls
            // back to false.
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.timer != null) {
            timer.cancel();
            this.timer = null;
        }
        if (this.skipTimer != null) {
            skipTimer.cancel();
            this.skipTimer = null;
        }
        if (this.sfv != null && container != null) {
            this.sfv.setVisibility(View.GONE);
            container.removeView(this.sfv);
        }
        // The callback is removed and nulled, so buildSurfaceListener builds a new one for the
        // next SurfaceView.
        if (this.sfv != null) {
            SurfaceHolder holder = this.sfv.getHolder();
            if(holder != null && this.callback != null) {
                holder.removeCallback(this.callback);
                this.callback = null;
            }
            this.sfv = null;
        }
    }
}
