/*
 * Custom view that draws a recorder face: a large green ring with a mic bitmap at its centre, a
 * round button at lower right with a caption bent along an arc, and a timer disc at upper right
 * showing a time string. Drawing reads the shared preference flag for the recorder service. While
 * it is true, a translucent circle of random size pulses behind the mic, and the status dot and
 * timer outline turn red. The centre and maxRadius, the smaller half-dimension, are refreshed on
 * measure and after every layout pass. onDraw ends by invalidating, so the view redraws
 * continuously.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Random;

public class CircleThrobbing extends View {

    private static String TAG = CircleThrobbing.class.getSimpleName();

    /**
     * Only start, stop and the setter change this. onDraw never reads it and takes its running
     * state from the preference instead.
     */
    private Boolean currentStatus = false;

    float centerX = 0;
    float centerY = 0;
    float maxRadius = 0;
    /**
     * Elapsed seconds stored by the last getCounter call and returned by getTimeSecond. It stays 0
     * until getCounter runs.
     */
    private long second = 0;

    private Paint paint;
    private Paint paintBitmap;
    private Paint paintText;
    private Paint paintOuterCircle;
    private Paint paintButton;
    private Paint paintButtonText;
    private Paint paintTimerCircle;
    private Paint paintTimeOutLineCircle;
    private Paint paintStatus;
    /**
     * Whole seconds taken from System.nanoTime, which counts from an arbitrary origin, so the
     * value only means something as a difference.
     */
    private long noteTime;
    private RadialGradient gradient;
    Random randomGenerator;

    private Bitmap mic;

    private Typeface fontRoboto;

    private int micX = 0;
    private int micY = 0;
    float radius = 0;
    TypedArray parameters;
    int i = 0;

    int minutes = 0,
            seconds = 0,
            hours = 0;

    String DisplayTime="00:00:00";
    private Context context;

    private Path pathButtonMessage;

    /**
     * Unlike the two-argument constructor, this one does not call init, so the paints, bitmap,
     * random generator and preferences stay unset.
     */
    public CircleThrobbing(Context context) {
        super(context);
    }

    public CircleThrobbing(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    SharedPreferences prefs;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth gives the size from the previous layout, so on the first measure pass these are
        // 0 until the layout listener set up in init supplies the measured size.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        if (centerX < 0){
            centerX *= -1;
        }
        if (centerY < 0){
            centerY *= -1;
        }
        // maxRadius is the smaller half-dimension. For an 800x600 view, centerX is 400, centerY is
        // 300 and maxRadius is 300.
        if (centerX > centerY) {
            maxRadius = centerY;
        } else {
            maxRadius = centerX;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both sides shrink to a quarter of their half-dimension, because
        // centerY*(centerX/4)/centerX reduces to centerY/4. With centre (400, 300), the mic is
        // drawn at 100x75.
        micX = ((int) centerX/4);
        micY = (int)(centerY*(centerX/4)/centerX);

        mic = Bitmap.createScaledBitmap(mic, micX, micY, false);

        // The cast applies to maxRadius before the integer *2/3, so with maxRadius 300 the bound
        // is 200 and radius falls in 0..199. nextInt needs a positive bound, which requires
        // maxRadius of at least 2.
        radius = randomGenerator.nextInt(((int) maxRadius * 2 / 3));

        // The pulse is drawn only on frames where the random radius reaches centerX/4. With
        // centerX 400 that is 100, so roughly half the frames draw it, which produces the
        // throbbing. The gradient fades over three quarters of the radius from translucent red to
        // fully transparent, and CLAMP extends that edge colour outwards.
        if (radius >= centerX/4 && prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED,false)) {
            paint.setStyle(Paint.Style.FILL);
            gradient = new RadialGradient(centerX, centerY, radius * 3 / 4, Color.parseColor("#99FF1111"), Color.parseColor("#0085AD33"), Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            paint.setAntiAlias(true);

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // Colours are set every frame from the preference, so the face follows the service state
        // without any call into this view.
        if (prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED,false)){
            paintOuterCircle.setColor(Color.parseColor("#85AD33"));
            paintTimeOutLineCircle.setColor(Color.parseColor("#FF1111"));
            paintStatus.setColor(Color.parseColor("#FF1111"));
            paintText.setColor(Color.parseColor("#85AD33"));
            paintTimerCircle.setShadowLayer( 2f, 2.5f, 2.5f, Color.parseColor( "#2E2E2E" ) );
        }else{
            paintStatus.setColor(Color.parseColor("#474951"));
            paintText.setColor(Color.parseColor("#85AD33"));
            paintTimeOutLineCircle.setColor(Color.parseColor("#85AD33"));
            paintTimerCircle.setShadowLayer( 0f, 2.5f, 2.5f, Color.parseColor( "#99000000" ) );
        }

        // The ring's radius of two thirds of maxRadius matches the upper limit of the pulse
        // radius.
        canvas.drawCircle(centerX, centerY, maxRadius * 2 / 3, paintOuterCircle);
        canvas.drawBitmap(mic, centerX - micX / 2, centerY - micY / 2, paintBitmap);
        // The button centre sits half of maxRadius right of and below the view centre. With
        // maxRadius 300 it is 150 px down-right, the button has radius 50 and the status dot
        // radius 30. The outline is drawn last so it sits on top.
        canvas.drawCircle((float)(centerX+maxRadius*0.5), (float)(centerY+maxRadius*0.5), maxRadius / 6, paintButton);
        canvas.drawCircle((float)(centerX+maxRadius*0.5), (float)(centerY+maxRadius*0.5), maxRadius / 10, paintStatus);
        canvas.drawCircle((float)(centerX+maxRadius*0.5), (float)(centerY+maxRadius*0.5), maxRadius / 6, paintOuterCircle);
        pathButtonMessage = new Path();
        // The four-float addArc overload needs API 21. The arc of radius maxRadius/4 starts at 135
        // degrees (lower left) and sweeps 180 degrees anticlockwise to upper right, so the caption
        // runs over the top of the button. Older devices get a full circle instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pathButtonMessage.addArc((float)(centerX+maxRadius*0.5-maxRadius / 4), (float)(centerY+maxRadius*0.5-maxRadius / 4),(float) (centerX+maxRadius*0.5+maxRadius / 4), (float) (centerY+maxRadius*0.5+maxRadius / 4), 135, -180);
        }else{
            pathButtonMessage.addCircle((float)(centerX+maxRadius*0.5), (float)(centerY+maxRadius*0.5), maxRadius / 4, Path.Direction.CCW);
        }
        // The vertical offset of 20 shifts the text 20 px toward the inside of the arc.
        canvas.drawTextOnPath(getResources().getString(R.string.buttonText), pathButtonMessage, 0.0f, 20.0f, paintButtonText);
        // The timer disc is the button's position mirrored upward, with radius maxRadius/3. It is
        // filled first and then outlined.
        canvas.drawCircle((float) (centerX+maxRadius*0.5), (float) (centerY-maxRadius*0.5), maxRadius / 3, paintTimerCircle);
        canvas.drawCircle((float) (centerX+maxRadius*0.5), (float) (centerY-maxRadius*0.5), maxRadius / 3, paintTimeOutLineCircle);
        paintText.setTextSize(maxRadius / 8);
        // x is the disc's left edge plus maxRadius/8. y subtracts half the negative ascent, which
        // lowers the baseline to roughly centre the text. With maxRadius 300 the text size is 37.5
        // and x is centerX+87.5.
        canvas.drawText(DisplayTime, (float) ((centerX+maxRadius*0.5)-maxRadius / 3+maxRadius / 8), (float) (centerY-maxRadius*0.5-paintText.ascent()/2), paintText);
        // Requesting a redraw from inside onDraw keeps the view animating for as long as it is
        // attached.
        invalidate();
    }

    private void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is never removed, so it recomputes the geometry after every layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                centerX = getMeasuredWidth() / 2;
                centerY = getMeasuredHeight() / 2;
                if (centerX < 0){
                    centerX *= -1;
                }
                if (centerY < 0){
                    centerY *= -1;
                }

                if (centerX > centerY) {
                    maxRadius = centerY;
                } else {
                    maxRadius = centerX;
                }
            }
        });
        fontRoboto = Typeface.createFromAsset(context.getAssets(), "font/roboto_thin.ttf");

        paint = new Paint();
        paintBitmap = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paintBitmap.setStyle(Paint.Style.FILL);
        paintBitmap.setAntiAlias(true);
        paintBitmap.setDither(false);
        paintBitmap.setFilterBitmap(true);

        paint.setStrokeWidth(2);
        randomGenerator = new Random();

        mic = BitmapFactory.decodeResource(context.getResources(), R.drawable.mic);


        paintOuterCircle = new Paint();
        paintOuterCircle.setStrokeWidth(12);
        paintOuterCircle.setStyle(Paint.Style.STROKE);
        paintOuterCircle.setAntiAlias(true);
        paintOuterCircle.setColor(Color.parseColor("#85AD33"));

        paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.WHITE);
        paintText.setTypeface(fontRoboto);
        paintText.setShadowLayer( 0.25f, 0.25f, 0.25f, Color.parseColor( "#546823" ) );

        paintButtonText = new Paint();
        paintButtonText.setStyle(Paint.Style.FILL);
        paintButtonText.setAntiAlias(true);
        paintButtonText.setColor(Color.parseColor("#546823"));
        paintButtonText.setTypeface(fontRoboto);
        // A fixed 20 px size that does not scale with the view, unlike the timer text.
        paintButtonText.setTextSize(20);
        paintButtonText.setShadowLayer( 0.25f, 0.25f, 0.25f, Color.parseColor( "#546823" ) );

        paintButton = new Paint();
        paintButton.setColor(Color.parseColor("#546823"));
        paintButton.setStyle(Paint.Style.FILL);
        paintButton.setAntiAlias(true);


        paintTimerCircle = new Paint();
        paintTimerCircle.setStyle(Paint.Style.FILL);
        paintTimerCircle.setColor(Color.parseColor("#EEEEEE"));

        paintStatus = new Paint();
        paintStatus.setStyle(Paint.Style.FILL);
        paintStatus.setColor(Color.parseColor("#474951"));
        paintStatus.setAntiAlias(true);

        paintTimeOutLineCircle = new Paint();
        paintTimeOutLineCircle.setStyle(Paint.Style.STROKE);
        paintTimeOutLineCircle.setAntiAlias(true);
        paintTimeOutLineCircle.setColor(Color.parseColor("#474951"));
        paintTimeOutLineCircle.setStrokeWidth(15);

    }

    public void start(){
        noteTime = System.nanoTime() / 1000000000;
        currentStatus = true;
    }
    public void stop(){
        noteTime = 0;
        currentStatus = false;
    }
    public Boolean getCurrentStatus(){
        return currentStatus;
    }
    public void setCurrentStatus(Boolean status){
        currentStatus = status;
    }
    /**
     * Example: 3725 s elapsed gives 62 minutes, which splits into 1 hour and 2 minutes, plus
     * 3725%60 = 5 seconds, so the result is "01:02:05". Before start, or after stop, noteTime is 0
     * and the result counts from nanoTime's origin.
     */
    public String getCounter(){
        Long now = System.nanoTime() / 1000000000;
        long hoursCount = 0;
        second = now - noteTime;
        long minutesCount;
        if (now - noteTime >= 60) {
            minutesCount = (now - noteTime)/60;
        } else {
            minutesCount = 0;
        }
        if (minutesCount >= 60){
            hoursCount = minutesCount/60;
            minutesCount = minutesCount%60;
        }
        return twoDigits(hoursCount) + ":" + twoDigits(minutesCount) + ":" + twoDigits((now - noteTime)%60);
    }
    public long getTimeSecond(){
        return second;
    }
    /**
     * Any value from 0 to 9 gets a leading zero. Values from 10 upward, including 100 or more, are
     * returned unpadded.
     */
    private String twoDigits(Long n) {
        return (n / 10 < 1) ? "0" + n : n + "";
    }
    public void displayTime(String time){
      DisplayTime = time;
    }
    /**
     * Returns left, top, right and bottom of the square around the drawn button. With centre (400,
     * 300) and maxRadius 300, that is {500, 400, 600, 500}.
     */
    public float[] activeArea(){
        float buttonRadius = maxRadius/6;
        float centerOfCircleX = (float)(centerX+maxRadius*0.5);
        float centerOfCircleY = (float)(centerY+maxRadius*0.5);

        float[] bounds = {0, 0, 0, 0};
        bounds[0] = centerOfCircleX-buttonRadius;
        bounds[1] = centerOfCircleY-buttonRadius;
        bounds[2] = centerOfCircleX+buttonRadius;
        bounds[3] = centerOfCircleY+buttonRadius;

        return bounds;
    }
}
