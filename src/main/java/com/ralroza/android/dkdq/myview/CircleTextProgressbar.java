/*
 * Text view drawn as a round badge: a filled inner circle, an outline ring, its text centred, and
 * a progress arc that covers progress percent of the circle. Progress is an integer from 0 to 100.
 * start posts a runnable on the view's queue that steps progress by one every timeMillis/100 ms,
 * upward for COUNT and downward for COUNT_BACK. Each step reports to the listener and redraws,
 * until progress leaves that range. The inner fill colour comes from a ColorStateList that is
 * resolved again whenever the drawable state changes.
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ralroza.android.dkdq.R;

/**
 * description:可以设置进度的Textview
 */
public class CircleTextProgressbar extends AppCompatTextView{

    //进度条类型
    public enum ProgressType{
        COUNT,
        COUNT_BACK,
    }

    //外圆画笔颜色
    private int outlineColor = Color.BLACK;

    //外圆画笔宽度
    private int outlineWidth = 2;

    //内圆画笔颜色
    private ColorStateList innerColorList = ColorStateList.valueOf(Color.TRANSPARENT);

    //进度条画笔颜色
    private int progressColor = Color.BLUE;

    //进度条画笔宽度
    private int progressLineWidth = 8;

    //画笔
    private Paint paint = new Paint();

    //进度矩形
    private RectF progressRect = new RectF();

    //进度
    private int progress = 100;

    //进度条类型
    private ProgressType progressType = ProgressType.COUNT_BACK;

    //进度条时间
    private long timeMillis = 3000;

    //颜色
    private int innerColor;

    final Rect drawRect = new Rect();

    //进度监听接口
    private CountdownListener progressListener;

    //进度Id
    private int progressId = 0;

    //定时器
    private Runnable tickRunnable = new Runnable() {

        // Removing its own pending posts first keeps a single tick chain alive even if it was
        // posted twice. With the default 3000 ms, each step waits 30 ms, so a full run takes about
        // 3 seconds.
        public void run() {
            removeCallbacks(this);
            switch (progressType){
                case COUNT:
                    progress += 1;
                    break;
                case COUNT_BACK:
                    progress -= 1;
                    break;
            }

            // The step that leaves the range, for example 0 to -1 when counting back, is clamped
            // back without notifying the listener or reposting, and that ends the run.
            if(progress <=100 && progress >=0) {
                if(progressListener!=null) {
                    progressListener.onProgressChanged(progressId,progress);
                }
                invalidate();
                postDelayed(this, timeMillis/100);
            }else{
                progress = clampProgress(progress);
            }
        }
    };

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors end here, so the attributes are read once whichever
        // constructor is used.
        initAttributes(context, attrs);
    }

    /**
     * 带参数构造器
     * @param context
     */
    public CircleTextProgressbar(Context context) {
        this(context,null);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public CircleTextProgressbar(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * 初始化各个属性
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs){
        paint.setAntiAlias(true);
        // Index 0 of the CircleTextProgressbar styleable is read as the inner colour list, and
        // without it the fill stays transparent. The TypedArray is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
        //获取自定义属性信息
        if(a.hasValue(0)){
            innerColorList = a.getColorStateList(0);
        }else{
            innerColorList = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        innerColor = innerColorList.getColorForState(getDrawableState(),Color.TRANSPARENT);
        a.recycle();
    }

    //公共方法
    public void setOutLineColor(@ColorInt int outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setOutLineWidth(@ColorInt int lineWidth) {
        this.outlineWidth = lineWidth;
        invalidate();
    }

    public void setInCircleColor(@ColorInt int color) {
        this.innerColorList = ColorStateList.valueOf(color);
        invalidate();
    }

    /**
     * Called from drawableStateChanged. It redraws only when the colour for the new state differs
     * from the cached one.
     */
    private void updateInnerColor(){
        int newInnerColor = innerColorList.getColorForState(getDrawableState(),Color.TRANSPARENT);
        if(innerColor!=newInnerColor){
            innerColor = newInnerColor;
            invalidate();
        }
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so setProgress(150) stores 100 and setProgress(-5)
        // stores 0.
        this.progress = clampProgress(progress);
        invalidate();
    }

    private int clampProgress(int progress){
        if(progress>100){
            progress = 100;
        }else if(progress<0){
            progress = 0;
        }
        return progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setProgressType(ProgressType type) {
        this.progressType = type;
        // Switching type restarts the count from its beginning: 0 for COUNT, 100 for COUNT_BACK.
        resetProgress();
        invalidate();
    }

    private void resetProgress(){
        switch (progressType){
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public void setCountdownListener(int progressId,CountdownListener progressListener){
        // The id is passed back with every progress report, so one listener can tell several
        // badges apart.
        this.progressId = progressId;
        this.progressListener = progressListener;
    }

    public void start(){
        // Cancelling first prevents two tick chains from advancing progress together. Progress
        // resumes from its current value, not from the type's starting point.
        stop();
        post(tickRunnable);
    }

    public void stop(){
        removeCallbacks(tickRunnable);
    }

    /**
     * 重写onDraw方法
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //获取矩形
        getDrawingRect(drawRect);
        //圆的半径
        float outlineRadius = (drawRect.height()>drawRect.width() ? drawRect.width() : drawRect.height())/2 ;
        //内部圆形
        int innerStateColor = innerColorList.getColorForState(getDrawableState(), Color.TRANSPARENT);
        // The radius is half the shorter side in whole pixels. The fill is shrunk by the outline
        // width so that it sits inside the ring.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerStateColor);
        canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), outlineRadius - outlineWidth, paint);
        //画外圆
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);
        paint.setColor(outlineColor);
        // A stroke is centred on its path, so drawing at radius minus half the width puts the
        // ring's outer edge on the bounds; a 50 px radius with width 2 draws at 49.
        canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), outlineRadius - outlineWidth/2, paint);
        //写字
        TextPaint textPaint = getPaint();
        // super.onDraw is never called, so this is the only place the text is painted.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs; with ascent -30 and descent 8, the baseline is 11 px below the
        // centre.
        float textTop = drawRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2) ;
        canvas.drawText(getText().toString(), drawRect.centerX(), textTop, textPaint);
        //画圆弧
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //圆弧矩形位置
        int rectBuffer = outlineWidth + progressLineWidth;
        // With the default widths, rectBuffer is 10. The arc box is the outline circle's square
        // inset 5 px on every side, so the arc is a circle on the outline's centre.
        progressRect.set(drawRect.centerX() - outlineRadius + rectBuffer/2, drawRect.centerY() - outlineRadius + rectBuffer/2, drawRect.centerX() + outlineRadius - rectBuffer/2, drawRect.centerY() + outlineRadius - rectBuffer/2);
        // Integer arithmetic, so progress 25 gives -90. A negative sweep runs counter-clockwise
        // from the top, which is at -90 degrees.
        float sweepAngle = -360 * progress /100 ;
        canvas.drawArc(progressRect, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the superclass sizes the text, the view becomes a square on the larger side plus
        // four times the two stroke widths; a 60x30 text area with the default widths becomes
        // 100x100.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int buffer = (outlineWidth+ progressLineWidth) * 4;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = buffer + (width>height? width:height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateInnerColor();
    }

    //进度Listener
    public interface CountdownListener{
        /**
         * Called on the view's thread at each in-range step, with the id given to
         * setCountdownListener.
         */
        void onProgressChanged(int progressId,int progress);
    }
}
