/*
 * Custom view that draws a playback panel: a file name, a track line with a red progress segment,
 * and elapsed and total times. Callers push values through updateInfo, and onDraw reads them and
 * then invalidates itself. The view therefore redraws continuously and picks up new values on the
 * next frame. The width comes from a global-layout listener registered in init, and the drawn
 * height is always a quarter of that width.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class ScrollBarPlayerInfo extends View {
  private Paint paintText;
  private Paint paintFileName;
  private Paint paintBitmap;
  private Paint paintLinebase;
  private Paint paintLineProgress;
  private Paint paintProgressHandle;


  /**
   * Overwritten in onDraw with viewWidth / 4, so the height read by the layout listener only feeds
   * the gradient.
   */
  private long viewHeight;
  private long viewWidth;

  private Bitmap bitmapButton;
  private Typeface fontRoboto;


  private String totalTime = "00:00:00";
  private String elapsedTime = "00:00:00";
  private String fileName = "File5.mp3";
  private Context context;
  private RadialGradient gradient;

  /**
   * Fraction of the track filled, elapsed over duration; 0 to 1 in normal use.
   */
  private float progress = 0.0f;


  /**
   * Both times are in milliseconds: 90000 of 180000 gives progress 0.5, "00:01:30" elapsed and
   * "00:03:00" total.
   */
  public void updateInfo(int duration, int elapsedTime, String fileName) {
    totalTime = getFormatedTime(duration);
    this.elapsedTime = getFormatedTime(elapsedTime);
    this.fileName = fileName;
    progress = ((float)elapsedTime)/duration;
  }

  public ScrollBarPlayerInfo(Context context) {
    super(context);
    this.context = context;


    this.init();
  }

  public ScrollBarPlayerInfo(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    this.init();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.d("TAG", "Height : " + (getWidth()) + "\nMeasured Height : " + getMeasuredWidthAndState());
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  @Override
  protected void onDraw(Canvas canvas) {

    // Long division, so a width of 800 gives height 200, text sizes 33 and 50, and the track at y
    // = 140.
    viewHeight = viewWidth / 4;
    canvas.drawColor(Color.parseColor("#99546823"));

    paintText.setTextSize(viewHeight / 6);
    paintFileName.setTextSize(viewHeight / 4);

    // draw base line
    canvas.drawLine(viewWidth / 16, (float)(viewHeight * 0.7), viewWidth * 14 / 16,  (float)(viewHeight * 0.7), paintLinebase);

    // draw the progress line
    canvas.drawLine(viewWidth / 16, (float)(viewHeight * 0.7), viewWidth / 16 + (viewWidth * 14 / 16 - viewWidth / 16) * progress,  (float)(viewHeight * 0.7), paintLineProgress);



    canvas.drawText(this.fileName, ((viewWidth / 16)), (viewHeight / 2), paintFileName);
    canvas.drawText(this.elapsedTime, ((viewWidth * 6 / 8)), (float)(viewHeight * 0.9), paintText);
    canvas.drawText(this.totalTime, ((viewWidth / 16)), (float)(viewHeight * 0.9), paintText);

    super.onDraw(canvas);

    // Requesting another draw from inside onDraw keeps the view repainting every frame, which is
    // how updateInfo values reach the screen without callers invalidating.
    invalidate();
  }


  private void init() {
    // Typeface loaded from the app's assets and shared by both text paints.
    fontRoboto = Typeface.createFromAsset(this.context.getAssets(), "font/roboto_thin.ttf");

    ViewTreeObserver viewTreeObserver = getViewTreeObserver();

    // Sizes are known only after layout, so width and height are read here; the gradient is made
    // only when both are positive, which skips passes before the view has a size.
    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if(viewHeight>0 && viewWidth>0) {
          Log.d("TAG", "Width : " + viewWidth + "\nHeight : " + viewHeight);
          gradient = new RadialGradient(viewWidth/4, viewHeight/2, viewHeight/5, Color.parseColor("#99FF1D25"), Color.parseColor("#0085AD33"), Shader.TileMode.CLAMP);
          paintProgressHandle.setShader(gradient);
        }
      }
    });

    paintText = new Paint();
    paintText.setColor(Color.parseColor("#1C1C1C"));
    paintText.setTypeface(fontRoboto);

    paintFileName = new Paint();
    paintFileName.setTypeface(fontRoboto);

    paintBitmap = new Paint();
    paintBitmap.setAntiAlias(true);
    paintBitmap.setStyle(Paint.Style.FILL);

    paintLinebase = new Paint();
    paintLinebase.setColor(Color.parseColor("#424242"));

    paintLineProgress = new Paint();
    paintLineProgress.setColor(Color.parseColor("#FF1D25"));
    paintLineProgress.setStrokeWidth(5);

    paintProgressHandle = new Paint();
    paintProgressHandle.setStyle(Paint.Style.FILL);
  }

  /**
   * Converts milliseconds to "HH:MM:SS" using whole seconds: 3725000 becomes 3725 seconds, then
   * "01:02:05". Hours are not wrapped, so 100 hours or more print with three digits.
   */
  private String getFormatedTime(int time) {
    int seconds = 0, minutes = 0, hours = 0;
    seconds = (time / 1000) % 60;
    minutes = ((time / 1000) / 60) % 60;
    hours = ((time / 1000) / 3600);
    String strDuraion = "";

    if(hours < 10)
      strDuraion = strDuraion + "0" + hours + ":";
    else
      strDuraion = strDuraion + hours + ":";

    if(minutes < 10)
      strDuraion = strDuraion + "0" + minutes + ":";
    else
      strDuraion = strDuraion + minutes + ":";

    if(seconds < 10)
      strDuraion = strDuraion + "0" + seconds;
    else
      strDuraion = strDuraion + seconds;

    return strDuraion;
  }

}
