/*
 * Drives a WaveView through one AnimatorSet that plays three property animations together.
 * ObjectAnimator sets each property by calling the matching setter on the view by name:
 * setWaveShiftRatio, setWaterLevelRatio and setAmplitudeRatio. The set is built once in the
 * constructor, and startWave and stopWave only start or end it.
 */
package com.galvizo.babygrowth.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 波浪引擎
 * 创建动画集合
 * 开始动画
 * 停止动画
 */
public class WaveAnimator {

    //波浪View
    private WaveView waveView;

    private AnimatorSet animatorSet;

    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
        initAnimators();
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {

        //动画集合的集合类
        List<Animator> animatorList = new ArrayList<>();

        // 波状图水波平移动画
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView,
                "waveShiftRatio", -1f ,1f);
        // The shift ratio runs linearly from −1 to 1 every 2000 ms and repeats without end.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(2000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        // 波状图水位高度动画
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView,
                "waterLevelRatio", 0.3f, 0.3f);
        waterLevelAnim.setDuration(100);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animatorList.add(waterLevelAnim);

        //波状图上下起伏动画
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView,
                "amplitudeRatio", 0.05f,0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);

        //动画集合的初始化
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    /**
     * 开始动画
     */
    public void startWave() {
        // The wave is switched visible before the animators start.
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopWave() {
        if (animatorSet!= null) {
            // end() moves every animator to its end value. It does not hide the wave.
            animatorSet.end();
        }
    }
}
