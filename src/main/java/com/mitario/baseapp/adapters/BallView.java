/*
 * Renders a colored sphere bitmap with a number on it inside an ImageView, for a Ball model
 * object. The setLocation variants store the ball's offset and side length, pick a palette through
 * setColorsBall, then request layout and redraw. onMeasure sizes the view from that offset and
 * size, and draw builds a fresh bitmap with getBallBitmap on every frame. The bitmap layers an
 * optional selection box, a radial shadow, a gradient circle and centered text. The palette fields
 * and isGhosted persist between calls, so the most recent setColorsBall decides how later draws
 * look.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.util.UtilityFn;

public class BallView extends ImageView {
    /**
     * The paint, bounds and canvas are reused across getBallBitmap calls; mCanvas is pointed at
     * each new bitmap before anything is drawn.
     */
    private final TextPaint mPaint = new TextPaint();

    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private Ball ball;

    /**
     * Gradient colors and text color stay 0 until setColorsBall runs, and getBallBitmap treats
     * colorBottom == 0 as "not colored yet".
     */
    private int colorTop, colorMiddle, colorBottom, textColor;

    /**
     * x and y offset the ball inside the view and size is the square's side, all in pixels;
     * onMeasure adds them, so a larger offset grows the view.
     */
    private int x, y, size;
    /**
     * When true, getBallBitmap skips the shadow, and the ghost palette stays in use until the next
     * setColorsBall call.
     */
    private boolean isGhosted;

    public BallView(Context context) {
        super(context);
    }

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Ball getBall() {
        return ball;
    }

    public void setBall(Ball ball) {
        this.ball = ball;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size ignores the measure specs: it holds the ball at its location, and is
        // 0 until a setLocation sets size.
        setMeasuredDimension(x + size, y + size);
    }

    /**
     * Passes false, so any recolor through this overload also clears a previous ghosted state.
     */
    private void setColorsBall(int imageNumber) {
        setColorsBall(imageNumber, false);
    }

    private void setColorsBall(int imageNumber, boolean isGhosted) {
        this.isGhosted = isGhosted;
        if(isGhosted) {
            colorTop = getResources().getColor(R.color.white_ghost_top);
            colorMiddle = getResources().getColor(R.color.white_ghost_middle);
            colorBottom = getResources().getColor(R.color.white_ghost_bottom);
            textColor = getResources().getColor(R.color.transparent60);
        } else {
            // Seven palettes, chosen by remainder: 9 gives 2 (purple) and 13 gives 6 (red). A
            // negative number gives a negative remainder, matches no case and leaves the previous
            // colors in place.
            switch (imageNumber % 7) {
                case 0: // Blue
                    colorTop = getResources().getColor(R.color.blue_top);
                    colorMiddle = getResources().getColor(R.color.blue_middle);
                    colorBottom = getResources().getColor(R.color.blue_bottom);
                    textColor = Color.WHITE;
                    break;
                case 1: // White
                    colorTop = getResources().getColor(R.color.white_top);
                    colorMiddle = getResources().getColor(R.color.white_middle);
                    colorBottom = getResources().getColor(R.color.white_bottom);
                    textColor = Color.BLACK;
                    break;
                case 2: // Purple
                    colorTop = getResources().getColor(R.color.prpl_top);
                    colorMiddle = getResources().getColor(R.color.prpl_middle);
                    colorBottom = getResources().getColor(R.color.prpl_bottom);
                    textColor = Color.WHITE;
                    break;
                case 3: // Green
                    colorTop = getResources().getColor(R.color.green_top);
                    colorMiddle = getResources().getColor(R.color.green_middle);
                    colorBottom = getResources().getColor(R.color.green_bottom);
                    textColor = Color.WHITE;
                    break;
                case 4: // Black
                    colorTop = getResources().getColor(R.color.black_top);
                    colorMiddle = getResources().getColor(R.color.black_middle);
                    colorBottom = getResources().getColor(R.color.black_bottom);
                    textColor = Color.WHITE;
                    break;
                case 5: // Yellow
                    colorTop = getResources().getColor(R.color.ylw_top);
                    colorMiddle = getResources().getColor(R.color.ylw_middle);
                    colorBottom = getResources().getColor(R.color.ylw_bottom);
                    textColor = Color.BLACK;
                    break;
                case 6: // Red
                    colorTop = getResources().getColor(R.color.red_top);
                    colorMiddle = getResources().getColor(R.color.red_middle);
                    colorBottom = getResources().getColor(R.color.red_bottom);
                    textColor = Color.WHITE;
                    break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Changes only the geometry; the ball, its number and the current colors are kept.
     */
    public void setLocation(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        requestLayout();
        invalidate();
    }

    /**
     * -1 tells the six-argument overload to derive the palette from the number text.
     */
    public void setLocation(final int x, final int y, final int size, String ballNumberStr) {
        setLocation(x, y, size, ballNumberStr, -1);
    }

    /**
     * b must be non-null because its color is read at once; it replaces any earlier ball, and the
     * palette is non-ghosted.
     */
    public void setLocation(final int x, final int y, final int size, Ball b) {
        ball = b;
        this.x = x;
        this.y = y;
        this.size = size;
        setColorsBall(b.getColor());
        requestLayout();
        invalidate();
    }

    /**
     * @param x              int location of ball in pixels
     * @param y              int location of ball in pixels
     * @param size           size of ball in pixels
     * @param ballNumberStr  number shown on the ball
     * @param imageNumberInt selects the ball colors; if -1 the colors are derived from ballNumberStr
     */
    public void setLocation(final int x, final int y, final int size, String ballNumberStr, int imageNumberInt) {
        setLocation(x, y, size, ballNumberStr, imageNumberInt, false);
    }

    public void setLocation(final int x, final int y, final int size, String ballNumberStr, int imageNumberInt, boolean isGhosted) {
        // An existing Ball is reused, so the number is written into whatever object setBall or an
        // earlier setLocation stored.
        if (ball == null) ball = new Ball();

        ball.setNumber(ballNumberStr);
        this.x = x;
        this.y = y;
        this.size = size;

        // With -1 the text is turned into an int by UtilityFn.getStringAsInt and then reduced mod
        // 7; if that gives 17, the palette is 17 % 7 = 3, green.
        int imageInt = imageNumberInt == -1 ?
                UtilityFn.getStringAsInt(ballNumberStr) : imageNumberInt;
        setColorsBall(imageInt, isGhosted);

        requestLayout();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The ImageView content is drawn first, so the ball bitmap is painted over it.
        super.draw(canvas);
        // The bitmap is rebuilt on every draw and placed at x,y, inside the measured size.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), getBallBitmap());
        // We have to set the bounds of the BitmapDrawable
        bitmapDrawable.setBounds(x, y, x + size, y + size);
        bitmapDrawable.draw(canvas);
    }

    /**
     * The View's selected flag is the one getBallBitmap checks to add the translucent fill and
     * orange border.
     */
    public void setBallSelected(boolean isSelected) {
        setSelected(isSelected);
        invalidate();
    }

    /**
     * Needs a ball to be set already; the palette is recomputed from ball.getColor() after the
     * flag changes, which also drops a ghosted look.
     */
    public void setIsBallColored(boolean isBallColored) {
        ball.setIsBallColored(isBallColored);
        setColorsBall(ball.getColor());
        invalidate();
    }

    /**
     * Like setIsBallColored, this needs a set ball and recolors without ghosting.
     */
    public void setBallColor(int colorInt) {
        ball.setColor(colorInt);
        setColorsBall(ball.getColor());
        invalidate();
    }

    @Override
    public String toString() {
        return "BallView{" + "x=" + x + ", y=" + y + ", size=" + size + ", ball=" + ball + '}';
    }

    public Bitmap getBallBitmap() {
        // A missing size falls back to the dimension resource and is stored in the field, so later
        // measures use it too.
        if (size < 1) size = getResources().getDimensionPixelSize(R.dimen.size_ball);
        // A view that was never colored is drawn with palette 0, blue.
        if (colorBottom == 0) setColorsBall(0);

        final Bitmap mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Placeholder text used when the ball has no number or no ball is set.
        String ballNumber = "23";
        if (ball != null && ball.getNumber() != null && ball.getNumber().length() != 0) {
            ballNumber = ball.getNumber();
        }
        if (ballNumber == null || ballNumber.length() < 1) ballNumber = " ";

        // Each call draws onto a new bitmap, which the caller receives and keeps; nothing from an
        // earlier draw carries over.
        mCanvas.setBitmap(mBitmap);
        // Inset used to shrink the ball circle and lift it together with the text
        int x_offset = size / 12;

        final Paint paint = new Paint();
        // Selected balls get a translucent square behind everything, then an orange stroke around
        // the full bitmap edge.
        if (isSelected()) {
            paint.setColor(getResources().getColor(R.color.transparent50));
            mCanvas.drawRect(0, 0, (float) size, (float) size, paint);
            float strokeWidth = getResources().getDimension(R.dimen.line_width_stroke);
            paint.setColor(getResources().getColor(R.color.myOrange));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            mCanvas.drawRect(0, 0, (float) size, (float) size, paint);
        }

        RadialGradient shader;
        // The shadow reaches a third of the side, drawn before the sphere so the sphere covers
        // most of it.
        final int shadowRadius = size / 3;
        if (!isGhosted) {
            int shadowX, shadowY;
            // Shadow center in bitmap coordinates. Example: size 120 gives the center (51,80) with
            // radius 40.
            shadowX = (size * 3) / 7;
            shadowY = (size * 2) / 3;
            shader = new RadialGradient(shadowX, shadowY, shadowRadius, new int[]{
                    Color.BLACK,
                    getResources().getColor(R.color.transparent50),
                    getResources().getColor(R.color.transparent20),
                    getResources().getColor(R.color.transparent)
            }, new float[]{0, .5f, .75f, 1f}, Shader.TileMode.MIRROR);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(shadowX, shadowY, shadowRadius, paint);
        }

        // Create linear gradient effect for sphere on given canvas
        LinearGradient gradient = new LinearGradient(size, 0, 0, size, new int[]{
                colorTop, colorMiddle, colorBottom},
                new float[]{0f, .5f, 1f}, Shader.TileMode.REPEAT);
        // The gradient runs from the top-right corner (size,0) to the bottom-left (0,size), so
        // colorTop lights the upper right.
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn in bitmap coordinates (0..size). Example: size 120 gives offset 10,
        // radius 50, center (60,55).
        mCanvas.drawCircle(size / 2, size / 2 - (x_offset / 2), (size / 2) - x_offset, paint);

        // Create text color & size, and draw on given canvas
        final float textSize_ball_default = (float) size / 2.4f;
        // The text is about 42% of the ball: size 120 gives 50 px.
        mPaint.setTextSize(textSize_ball_default);
        mPaint.setFakeBoldText(true);
        mPaint.getTextBounds(ballNumber, 0, ballNumber.length(), mBounds);
        mPaint.setColor(textColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // mBounds.bottom - mBounds.top is the text height, and the baseline sits half the leftover
        // space above the bottom. Example: size 120 and height 36 give (120 - 36) / 2 = 42, so the
        // baseline is 78, and the next line lifts it by x_offset/2 = 5 to 73.
        int text_y = Math.round(size - ((size - (mBounds.bottom - mBounds.top)) / 2));
        // With CENTER alignment the x coordinate size/2 is the text's middle, and the lift matches
        // the circle's upward shift.
        mCanvas.drawText(ballNumber, 0, ballNumber.length(), size / 2, text_y - (x_offset / 2), mPaint);

        return mBitmap;
    }
}
