/*
 * Draws a progress bar as a track line with a progress-coloured line over it, plus a centred label
 * made of a mode-dependent prefix and an integer percent. Progress runs 0 to 100 and maps onto the
 * measured width as progressX = progress * width / 100, so 25 on an 800 px view ends the line at
 * 200 px. setProgress applies a value at once. setProgressWithDuration animates from 0 to the
 * target, and each frame rewrites text and progressX, notifies the listener and calls invalidate
 * so onDraw repaints. onMeasure must run first, because both paths scale by width.
 */
package com.allatia.shanqi.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.config.AppConfig;

import java.text.DecimalFormat;

/**
 * 水平进度条
 */

public class HorizontalProgressBar extends View {

  /**
   * Set in onMeasure from the width spec size; the bar, the progress end and the text centre all
   * work from it.
   */
  private int width;
  private int height;

  //默认高度
  private int defaultHeight;
  //进度
  private float progress;
  //动画
  private ValueAnimator animator;
  private int animDuration = 6000;
  private int startDelay = 500;

  //进度线宽度
  private int strokeWidth;
  private int lineWidth;

  //进度显示区域
  private int  barHeight;
  private int  indicatorWidth;
  private int  cornerRadius;
  private Path arrowPath = new Path();
  private RectF  barRect = new RectF();

  private int   arrowSize;
  private int   topOffset;
  private float progressX;
  /**
   * Horizontal shift for the indicator rectangle, the arrow and the text bounds; every x in those
   * draws adds it.
   */
  private float offsetX;

  //百分比区域
  private Rect   textBounds = new Rect();
  /**
   * Integer percent shown after the label prefix; it starts at "0", so the first draw reads 0%.
   */
  private String text       = "0";
  private int    textSize;

  private OnProgressListener progressListener;

  private Paint trackPaint;
  private Paint progressPaint;

  private Paint indicatorPaint;
  private Paint textPaint;

  private int trackColor = 0xff4a4a4a;
  private int progressColor = 0xffd70110;

  //dp转换px值
  protected int dpToPx(int dp) {
    // The result is truncated after scaling, e.g. 25 dp at density 1.5 gives 37.5, stored as 37
    // px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getResources().getDisplayMetrics());
  }

  //sp转换px值
  protected int spToPx(int sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        getResources().getDisplayMetrics());
  }

  public HorizontalProgressBar(Context context) {
    super(context);
    initDimens();
    initPaints();
  }

  public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initDimens();
    initPaints();
  }

  private void initDimens() {
    strokeWidth = dpToPx(8);
    barHeight = dpToPx(25);
    indicatorWidth = dpToPx(30);

    lineWidth = dpToPx(1);
    arrowSize = dpToPx(3);
    cornerRadius = dpToPx(2);

    textSize = spToPx(13);
    topOffset = dpToPx(8);

    // Sum of the separately converted sizes, 25 + 1 + 3 + 8 + 8 = 45 dp before rounding; used as
    // the height under wrap_content or unspecified measurement.
    defaultHeight = barHeight + lineWidth + arrowSize + strokeWidth + topOffset;

  }

  private void initPaints() {
    trackPaint = createPaint(strokeWidth, trackColor, Paint.Style.STROKE);//背景
    progressPaint = createPaint(strokeWidth, progressColor, Paint.Style.STROKE);//进度
    indicatorPaint = createPaint(lineWidth, progressColor, Paint.Style.FILL);

    initTextPaint();
  }

  //文字画笔
  private void initTextPaint() {
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(textSize);
    textPaint.setColor(getResources().getColor(R.color.color939393));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAntiAlias(true);
  }

  private Paint createPaint(int strokeWidth, int color, Paint.Style style) {
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setStrokeWidth(strokeWidth);
    p.setColor(color);
    p.setAntiAlias(true);
    // Round caps end each line in a half circle reaching strokeWidth / 2 past its end point, so
    // track and progress lines extend about 4 dp beyond the x values given.
    p.setStrokeCap(Paint.Cap.ROUND);
    p.setStyle(style);
    return p;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int w = resolveWidth(widthMode, widthSize);
    int h = resolveHeight(heightMode, heightSize);

    setMeasuredDimension(w, h);
  }

  /**
   * Every mode takes the spec size, so under wrap_content the bar fills the width the parent
   * offers; the value is also kept in width for the progress maths.
   */
  private int resolveWidth(int mode, int size) {
    switch (mode) {
      case MeasureSpec.UNSPECIFIED:
      case MeasureSpec.AT_MOST:
        width = size;
        break;
      case MeasureSpec.EXACTLY:
        width = size;
        break;
    }
    return width;
  }

  /**
   * UNSPECIFIED and AT_MOST both give defaultHeight, so wrap_content yields the fixed 45 dp
   * height; an unknown mode falls through and returns the previous height.
   */
  private int resolveHeight(int mode, int size) {
    switch (mode) {
      case MeasureSpec.UNSPECIFIED:
      case MeasureSpec.AT_MOST:
        height = defaultHeight;
        break;
      case MeasureSpec.EXACTLY:
        height = size;
        break;
      default:
        break;
    }
    return height;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The track is drawn first, across the full view width from the left padding, then progress
    // from the same start to progressX, so progress lies on top; both sit at y = barHeight +
    // topOffset, below the label area.
    canvas.drawLine(getPaddingLeft(), barHeight + topOffset, getWidth(), barHeight + topOffset,
        trackPaint);
    canvas.drawLine(getPaddingLeft(), barHeight + topOffset, progressX, barHeight + topOffset,
        progressPaint);
    drawPercentText(canvas, text);
  }

  // 绘制指示器
  private void drawProgress(Canvas canvas) {

    drawBar(canvas);
    drawArrow(canvas);
  }

  private void drawBar(Canvas canvas) {
    barRect.set(offsetX, 0, indicatorWidth + offsetX, barHeight);
    //RoundRect圆角矩形
    canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, indicatorPaint);

  }

  //指示器
  private void drawArrow(Canvas canvas) {
    // Builds a downward triangle: from arrowSize left of the indicator's bottom centre, to a point
    // arrowSize below that centre, then arrowSize right; FILL style closes the open path when
    // filling.
    arrowPath.moveTo(indicatorWidth / 2 - arrowSize + offsetX, barHeight);
    arrowPath.lineTo(indicatorWidth / 2 + offsetX, barHeight + arrowSize);
    arrowPath.lineTo(indicatorWidth / 2 + arrowSize + offsetX, barHeight);
    canvas.drawPath(arrowPath, indicatorPaint);
    // arrowPath is a reused field, so it is cleared after drawing; without the reset the next call
    // would draw the old triangle again along with the new one.
    arrowPath.reset();
  }

  //进度条上文字
  private void drawPercentText(Canvas canvas, String text) {
    // The bounds span the indicator rectangle but only feed the baseline below; x is width / 2
    // with CENTER alignment, so the label is centred on the whole view.
    textBounds.left = (int) offsetX;
    textBounds.top = 0;
    textBounds.right = (int) (indicatorWidth + offsetX);
    textBounds.bottom = barHeight;

    Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
    // fmi.top is negative; halving the sum centres the label vertically within bounds
    // 0..barHeight.
    int baseline = (textBounds.bottom + textBounds.top - fmi.bottom - fmi.top) / 2;
    // AppConfig.unlockMode picks the prefix; the percent text and a % sign follow it, e.g. text
    // "40" gives prefix + "40%".
    if (AppConfig.unlockMode) {
      canvas.drawText("努力开锁中" + text + "%", width / 2, baseline, textPaint);
    } else {
      canvas.drawText("正在还车中" + text + "%", width / 2, baseline, textPaint);
    }
  }

  private void startProgressAnimation(int duration) {
    // Each call builds a new animator from 0 to the current target and stores it, so start, pause,
    // resume and stop act on the latest one.
    animator = ValueAnimator.ofFloat(0, progress);
    animator.setDuration(duration);
    animator.setStartDelay(startDelay);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float currentValue = (Float) valueAnimator.getAnimatedValue();
        // Truncation shows 39.9 as 39; with width 1000 px, a value of 40 gives progressX = 400 px.
        text = formatInt(toInt(currentValue));
        progressX = currentValue * width / 100;//计算具体值

        if (progressListener != null) {
          // The listener gets the raw float each frame, not the truncated text value.
          progressListener.onProgressChanged(currentValue);
        }
        invalidate();
      }
    });
    animator.start();
  }

  /**
   * 设置百分比，并以动画显示
   *
   * @return HorizontalProgressBar
   */
  public HorizontalProgressBar setProgressWithDuration(float progress, int duration) {

    this.progress = progress;
    startProgressAnimation(duration);

    return this;
  }

  //重置进度
  public void resetProgress() {
    // Only clears the target; progressX and text keep their values until the next setProgress or
    // animation.
    this.progress = 0;
  }

  public HorizontalProgressBar setProgress(float progress) {
    this.progress = progress;
    // width is 0 until the first onMeasure, so a call made before measurement leaves progressX at
    // 0 while text still updates.
    progressX = progress * width / 100;
    text = formatInt(toInt(progress));
    invalidate();
    return this;
  }

  public void start() {
    // Replays only an animator that exists and is neither running nor started, such as one already
    // ended by stop; before setProgressWithDuration it does nothing.
    if (animator != null && !animator.isRunning() && !animator.isStarted()) {
      animator.start();
    }
  }

  /**
   * pause and resume on ValueAnimator need API 19.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public void pause() {
    if (animator != null) {
      animator.pause();
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public void resume() {
    if (animator != null) {
      animator.resume();
    }
  }

  public void stop() {
    if (animator != null) {
      // end() jumps to the final value and fires a last update, so the bar and text show the full
      // target at once.
      animator.end();
    }
  }

  //获得progress
  public interface OnProgressListener {
    void onProgressChanged(float value);
  }

  //获取进度条进度信息
  public HorizontalProgressBar setOnProgressListener(OnProgressListener progressListener) {
    this.progressListener = progressListener;
    return this;
  }

  //double保留两位小数
  public static String formatDecimal(double value) {
    // Always two decimals, e.g. 3.14159 becomes "3.14".
    DecimalFormat df = new DecimalFormat("0.00");
    return df.format(value);
  }

  //整型转字符串
  public static String formatInt(int value) {
    DecimalFormat df = new DecimalFormat("0");
    return df.format(value);
  }

  /**
   * Casts toward zero: 99.9 gives 99 and -0.5 gives 0.
   */
  public static int toInt(double num) {
    return (int) num;
  }
}
