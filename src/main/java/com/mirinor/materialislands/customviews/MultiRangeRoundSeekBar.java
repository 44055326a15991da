/*
 * Draws a square circle split into four coloured pie sectors and lets the user drag the sector
 * boundaries by touch. Each sector runs from one stored start hour to the next, with an icon at
 * its middle and hour numerals around the rim. onSizeChanged computes the sizes and point lists
 * that onDraw and onTouchEvent read, so drawing and touch handling need a layout pass first. A
 * touch-down picks the nearest boundary, and moves step it hour by hour through
 * setStartTimeIndexToHour, which pushes neighbours aside, notifies the listener after each change
 * and requests a redraw.
 */
package com.mirinor.materialislands.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.mirinor.materialislands.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRangeRoundSeekBar extends View {

    @NonNull
    private Paint hourIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull
    private List<Point> clockHourPositionList = new ArrayList<>();
    /**
     * Bounds of the whole pie, set in onSizeChanged; onDraw uses it for every sector. The
     * startTimes list below holds hour indices into clockHourAngleArray and clockHourPositionList.
     */
    private RectF fullCircleRectF;
    //order from  night, morning, noon, evening
    @NonNull
    private List<Integer> startTimes = new ArrayList<>();
    @NonNull
    private List<Point> clockHourIndicatorPositionList = new ArrayList<>();
    @NonNull
    private List<Drawable> thumbIcons = new ArrayList<>();
    /**
     * Distance of each sector icon from the centre: 7/10 of the radius. With a 400 px square and
     * no padding, that is 140 px.
     */
    private float thumbIconDistanceFromCenter;
    private int thumbIconSize;
    /**
     * Angle in degrees for each hour index, read from resources. Canvas.drawArc and getPointOfHour
     * both measure it from 3 o'clock, increasing clockwise on screen.
     */
    private int[] clockHourAngleArray;
    @NonNull
    private List<Paint> timeRangePaint = new ArrayList<>();
    /**
     * Matches the -1 that List.indexOf returns when no start time sits on an hour.
     */
    public static final int NOT_ALREADY_IN_LIST = -1;
    /**
     * Index into startTimes of the boundary picked on touch-down, which later moves keep dragging.
     */
    @Nullable
    private Integer currentActivelyDraggedPointIndex = null;
    /**
     * Last hour reached during a drag, so moves that stay over the same hour do no work.
     */
    @Nullable
    private Integer lastClosestHourIndex = null;
    private static final String TAG = "MultiRangeRoundSeekBar";
    private OnTimeSpanChangeListener onTimeSpanChangeListener = null;

    private
    @ColorInt
    int nightColor = DEFAULT_NIGHT_COLOR;
    private
    @ColorInt
    int morningColor = DEFAULT_MORNING_COLOR;
    private
    @ColorInt
    int noonColor = DEFAULT_NOON_COLOR;
    private
    @ColorInt
    int eveningColor = DEFAULT_EVENING_COLOR;

    @ColorInt
    private static final int DEFAULT_NIGHT_COLOR = Color.BLACK;
    @ColorInt
    private static final int DEFAULT_MORNING_COLOR = Color.CYAN;
    @ColorInt
    private static final int DEFAULT_NOON_COLOR = Color.BLUE;
    @ColorInt
    private static final int DEFAULT_EVENING_COLOR = Color.GRAY;

    public MultiRangeRoundSeekBar(Context context) {
        this(context, null);
    }

    public MultiRangeRoundSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML colours must be read before init(), because init copies them into the sector paints.
     */
    public MultiRangeRoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //get xml attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultiRangeRoundSeekBar, defStyleAttr, 0);
        try {
            nightColor = a.getColor(R.styleable.MultiRangeRoundSeekBar_night_segment_color, DEFAULT_NIGHT_COLOR);
            morningColor = a.getColor(R.styleable.MultiRangeRoundSeekBar_morning_segment_color, DEFAULT_MORNING_COLOR);
            noonColor = a.getColor(R.styleable.MultiRangeRoundSeekBar_noon_segment_color, DEFAULT_NOON_COLOR);
            eveningColor = a.getColor(R.styleable.MultiRangeRoundSeekBar_evening_segment_color, DEFAULT_EVENING_COLOR);

        } finally {
            // Recycling in finally releases the TypedArray even if a colour lookup throws.
            a.recycle();
        }

        init();

    }

    /**
     * Builds the paints and icons once. Their list positions (night, morning, noon, evening) are
     * the sector indices onDraw uses for startTimes.
     */
    private void init() {

        clockHourAngleArray = getResources().getIntArray(R.array.clock_hour_angle_array);

        hourIndicatorPaint.setColor(Color.WHITE);
        hourIndicatorPaint.setFakeBoldText(true);
        hourIndicatorPaint.setTextAlign(Paint.Align.CENTER);

        Paint nightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nightPaint.setColor(nightColor);
        nightPaint.setStyle(Paint.Style.FILL);

        Paint morningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        morningPaint.setColor(morningColor);
        morningPaint.setStyle(Paint.Style.FILL);

        Paint noonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        noonPaint.setColor(noonColor);
        noonPaint.setStyle(Paint.Style.FILL);

        Paint eveningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eveningPaint.setColor(eveningColor);
        eveningPaint.setStyle(Paint.Style.FILL);

        //order from 0, 1, 2, 3
        timeRangePaint.add(nightPaint);
        // The four paints are added in sector order, so each one's list position is its sector
        // index.
        timeRangePaint.add(morningPaint);
        timeRangePaint.add(noonPaint);
        timeRangePaint.add(eveningPaint);

        // Icons are added in the same sector order as the paints, so index i picks both the paint
        // and the icon for sector i.
        thumbIcons.add(AppCompatResources.getDrawable(getContext(), R.drawable.ic_night));
        thumbIcons.add(AppCompatResources.getDrawable(getContext(), R.drawable.ic_morning));
        thumbIcons.add(AppCompatResources.getDrawable(getContext(), R.drawable.ic_noon));
        thumbIcons.add(AppCompatResources.getDrawable(getContext(), R.drawable.ic_evening));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //if view's width and height are different, make the layout square
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Side of the largest square that fits inside the padding; the padding is then added back
        // around it.
        int squareSize = Math.min(measuredWidth - getPaddingLeft() - getPaddingRight(), measuredHeight - getPaddingTop() - getPaddingBottom());

        setMeasuredDimension(getPaddingLeft() + squareSize + getPaddingRight(), getPaddingTop() + squareSize + getPaddingBottom());
    }

    /**
     * Derives every size from the radius. For a 400 px square with no padding: radius 200, unit
     * 20, icon size 28, text size 20, numerals at 180.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float minimumDimension = Math.min((float) w - getPaddingRight() - getPaddingLeft(), (float) h - getPaddingTop() - getPaddingBottom());

        float radius = minimumDimension / 2f;

        // One tenth of the radius is the unit that the icon distance, icon size, text size and
        // numeral ring are expressed in.
        float pixelSize = radius / 10f;

        thumbIconDistanceFromCenter = 7f * pixelSize;

        thumbIconSize = (int) (pixelSize * 1.4);

        hourIndicatorPaint.setTextSize(pixelSize);

        float paddingLeft = getPaddingLeft();
        float paddingTop = getPaddingTop();

        // Hour points on the outer rim, used only to find which hour a touch is nearest to.
        clockHourPositionList = getClockHourPositionList(radius, radius, radius, paddingLeft, paddingTop);

        // Numeral positions on a ring at 9/10 of the radius, just inside the rim.
        clockHourIndicatorPositionList = getClockHourPositionList(radius, radius, 9f * pixelSize, getPaddingLeft(), getPaddingTop());

        fullCircleRectF = new RectF(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + minimumDimension, getPaddingTop() + minimumDimension);

    }


    /**
     * Polar to screen coordinates. The push values shift the result; callers pass the padding so
     * points line up with fullCircleRectF.
     */
    @NonNull
    private static Point getPointOfHour(float centerX, float centerY, float radius, double thetaDeg, float numOfDigitsToPushOver, float numOfDigitsToPushDown) {
        Point point = new Point();
        point.x = (int) ((radius * Math.cos(Math.toRadians(thetaDeg))) + centerX + numOfDigitsToPushOver);
        point.y = (int) ((radius * (Math.sin(Math.toRadians(thetaDeg)))) + centerY + numOfDigitsToPushDown);
        return point;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rim points of the current start hours, in startTimes order, so the nearest index found
        // here is a startTimes index.
        List<Point> indicatorsClockHourPointList = new ArrayList<>();
        for (int startTimeHourIndex : startTimes) {
            indicatorsClockHourPointList.add(clockHourPositionList.get(startTimeHourIndex));
        }

        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        // Nearest rim hour to the finger, computed for every event type.
        int currentClosestHourIndex = getClosestPointListIndexToPoint(clockHourPositionList, touchPoint);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only a change of hour triggers stepping, so small moves within one hour do not
                // re-run the loop or notify the listener again.
                if (lastClosestHourIndex == null || lastClosestHourIndex != currentClosestHourIndex) {
                    Log.i(TAG, "onTouchEvent: ACTION_MOVE");
                    setStartTimeIndexToHour(currentActivelyDraggedPointIndex, currentClosestHourIndex);
                    lastClosestHourIndex = currentClosestHourIndex;
                }
                return true;

            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onTouchEvent: ACTION_DOWN");
                // Grabs the boundary nearest the finger and snaps it straight to the touched hour.
                currentActivelyDraggedPointIndex = getClosestPointListIndexToPoint(indicatorsClockHourPointList, touchPoint);
                setStartTimeIndexToHour(currentActivelyDraggedPointIndex, currentClosestHourIndex);
                return true;

            // Cancel clears the drag state. ACTION_UP is not handled here and goes to the default
            // branch.
            case MotionEvent.ACTION_CANCEL:
                currentActivelyDraggedPointIndex = null;
                lastClosestHourIndex = null;
                Log.i(TAG, "onTouchEvent: ACTION_CANCEL");
                postInvalidate();
                return true;

            // Events other than down, move and cancel fall through to the base View handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    //steps the dragged start time hour by hour towards the target, pushing up to three neighbouring start times along
    private void setStartTimeIndexToHour(int currentTimeSpanIndex, int currentClosestHourIndex) {
        // Picks the direction that reaches the target in at most half the clock's hours. Each loop
        // step then moves the boundary one hour, until it equals the target.
        if (isCounterClockWiseShortestRoute(currentClosestHourIndex, currentTimeSpanIndex)) {
            // Neighbours are moved farthest-first, so each indexOf lookup runs before that hour is
            // reassigned. Example: [5,6,12,18], dragging index 1 to 4 sets index 0 to 4 and then
            // index 1 to 5, then index 0 to 3 and index 1 to 4.
            while (currentClosestHourIndex != startTimes.get(currentTimeSpanIndex)) {
                int minusOneReplacingHour = minusOneMinZeroMaxTwentyThree(startTimes.get(currentTimeSpanIndex));
                int minusOneReplacingTimeIndex = startTimes.indexOf(minusOneReplacingHour);
                if (minusOneReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                    int minusTwoReplacingHour = minusOneMinZeroMaxTwentyThree(minusOneReplacingHour);
                    int minusTwoReplacingTimeIndex = startTimes.indexOf(minusOneMinZeroMaxTwentyThree(minusOneReplacingHour));
                    if (minusTwoReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                        int minusThreeReplacingHour = minusOneMinZeroMaxTwentyThree(minusOneMinZeroMaxTwentyThree(minusOneReplacingHour));
                        int minusThreeReplacingTimeIndex = startTimes.indexOf(minusOneMinZeroMaxTwentyThree(minusOneMinZeroMaxTwentyThree(minusOneReplacingHour)));
                        if (minusThreeReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                            int minusFourReplacingHour = minusOneMinZeroMaxTwentyThree(minusOneMinZeroMaxTwentyThree(minusOneMinZeroMaxTwentyThree(minusOneReplacingHour)));
                            // A fourth boundary directly behind is pushed one hour past the third.
                            // The chain stops here, so a fifth occupied hour is not checked.
                            startTimes.set(minusThreeReplacingTimeIndex, minusFourReplacingHour);

                            if (onTimeSpanChangeListener != null) {
                                onTimeSpanChangeListener.timeSpansChanged(startTimes);
                            }
                        }
                        startTimes.set(minusTwoReplacingTimeIndex, minusThreeReplacingHour);
                        if (onTimeSpanChangeListener != null) {
                            onTimeSpanChangeListener.timeSpansChanged(startTimes);
                        }
                    }
                    startTimes.set(minusOneReplacingTimeIndex, minusTwoReplacingHour);
                    if (onTimeSpanChangeListener != null) {
                        onTimeSpanChangeListener.timeSpansChanged(startTimes);
                    }
                }
                // The dragged boundary moves last, after any occupant of its new hour has left it.
                // The listener gets the live list after every single set.
                startTimes.set(currentTimeSpanIndex, minusOneReplacingHour);
                if (onTimeSpanChangeListener != null) {
                    onTimeSpanChangeListener.timeSpansChanged(startTimes);
                }
                postInvalidate();
            }
        } else {
            // Mirror of the branch above, stepping hours upward with wrap from 23 to 0.
            while (currentClosestHourIndex != startTimes.get(currentTimeSpanIndex)) {
                int plusOneReplacingHour = plusOneMinZeroMaxTwentyThree(startTimes.get(currentTimeSpanIndex));
                int plusOneReplacingTimeIndex = startTimes.indexOf(plusOneReplacingHour);
                if (plusOneReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                    int plusTwoReplacingHour = plusOneMinZeroMaxTwentyThree(plusOneReplacingHour);
                    int plusTwoReplacingTimeIndex = startTimes.indexOf(plusOneMinZeroMaxTwentyThree(plusOneReplacingHour));
                    if (plusTwoReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                        int plusThreeReplacingHour = plusOneMinZeroMaxTwentyThree(plusOneMinZeroMaxTwentyThree(plusOneReplacingHour));
                        int plusThreeReplacingTimeIndex = startTimes.indexOf(plusOneMinZeroMaxTwentyThree(plusOneMinZeroMaxTwentyThree(plusOneReplacingHour)));
                        if (plusThreeReplacingTimeIndex != NOT_ALREADY_IN_LIST) {
                            int plusFourReplacingHour = plusOneMinZeroMaxTwentyThree(plusOneMinZeroMaxTwentyThree(plusOneMinZeroMaxTwentyThree(plusOneReplacingHour)));
                            startTimes.set(plusThreeReplacingTimeIndex, plusFourReplacingHour);
                            if (onTimeSpanChangeListener != null) {
                                onTimeSpanChangeListener.timeSpansChanged(startTimes);
                            }
                        }
                        startTimes.set(plusTwoReplacingTimeIndex, plusThreeReplacingHour);
                        if (onTimeSpanChangeListener != null) {
                            onTimeSpanChangeListener.timeSpansChanged(startTimes);
                        }
                    }
                    startTimes.set(plusOneReplacingTimeIndex, plusTwoReplacingHour);
                    if (onTimeSpanChangeListener != null) {
                        onTimeSpanChangeListener.timeSpansChanged(startTimes);
                    }
                }
                startTimes.set(currentTimeSpanIndex, plusOneReplacingHour);
                if (onTimeSpanChangeListener != null) {
                    onTimeSpanChangeListener.timeSpansChanged(startTimes);
                }
                postInvalidate();
            }
        }
    }

    /**
     * Walks back from the boundary's hour one step at a time, for half the rim size (12 with 24
     * points). It returns true if the target is met. Example: from 6 the walk reaches 20 on its
     * tenth step, so the move goes downward. A target equal to the start hour gives false.
     */
    private boolean isCounterClockWiseShortestRoute(int currentClosestHourIndex, int currentTimeSpanIndex) {
        boolean isCounterClockWiseShortestRoute = false;
        int startTimeHour;
        int halfWayHour;

        // Before the first size change this list is empty, which gives zero steps and a result of
        // false.
        int clockFaceHourQty = clockHourPositionList.size();
        int halfWayHourOffset = clockFaceHourQty / 2;
        startTimeHour = startTimes.get(currentTimeSpanIndex);
        halfWayHour = startTimeHour;
        for (int offset = 0; offset < halfWayHourOffset; offset++) {
            halfWayHour = (minusOneMinZeroMaxTwentyThree(halfWayHour));
            if (currentClosestHourIndex == halfWayHour) {
                isCounterClockWiseShortestRoute = true;
                break;
            }
        }
        return isCounterClockWiseShortestRoute;
    }

    /**
     * Decrements an hour, wrapping 0 to 23.
     */
    @NonNull
    private static Integer minusOneMinZeroMaxTwentyThree(int startTimeHour) {
        int minusOne;
        if (startTimeHour == 0) {
            minusOne = 23;
        } else {
            minusOne = startTimeHour - 1;
        }
        return minusOne;
    }

    /**
     * Increments an hour, wrapping 23 to 0.
     */
    @NonNull
    private static Integer plusOneMinZeroMaxTwentyThree(int startTimeHour) {
        int plusOneHour;
        if (startTimeHour == 23) {
            plusOneHour = 0;
        } else {
            plusOneHour = startTimeHour + 1;
        }
        return plusOneHour;
    }

    /**
     * Returns the index of the point with the smallest Euclidean distance; ties go to the first.
     * An empty list makes Collections.min throw NoSuchElementException.
     */
    private static int getClosestPointListIndexToPoint(@NonNull List<Point> pointList, @NonNull Point point) {
        List<Double> distance = new ArrayList<>();
        for (Point cp : pointList) {
            distance.add(Math.sqrt(Math.pow((point.x - cp.x), 2) + Math.pow((point.y - cp.y), 2)));

        }
        return distance.indexOf(Collections.min(distance));
    }


    /**
     * Sectors are drawn before the numerals, so the numerals stay visible on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < startTimes.size(); i++) {
            int startAngleOfRange = clockHourAngleArray[startTimes.get(i)];
            // Each sector sweeps from its own angle to the next boundary's angle. plusOneMaxThree
            // wraps the last sector back to index 0.
            int sweepAngleOfRange = getDegreesBetween(clockHourAngleArray[startTimes.get(plusOneMaxThree(i))], startAngleOfRange);
            canvas.drawArc(fullCircleRectF, startAngleOfRange, sweepAngleOfRange, true, timeRangePaint.get(i));

            //draw time span icon
            Point iconPoint = getTimeSpanIndicatorPoint(startAngleOfRange, sweepAngleOfRange, fullCircleRectF.centerX(), fullCircleRectF.centerY(), thumbIconDistanceFromCenter);
            Drawable timeSpanIcon = thumbIcons.get(i);
            // Centres the icon square on the point at the sector's mid-angle.
            int iconLeft = iconPoint.x - thumbIconSize / 2;
            int iconTop = iconPoint.y - thumbIconSize / 2;
            timeSpanIcon.setBounds(iconLeft, iconTop, iconLeft + thumbIconSize, iconTop + thumbIconSize);
            timeSpanIcon.draw(canvas);
        }
        for (int i = 0; i < clockHourIndicatorPositionList.size(); i++) {
            Point hourIndicatorPoint = clockHourIndicatorPositionList.get(i);
            // ascent is negative, so this half-sum is normally negative. Subtracting it lowers the
            // baseline, which centres the glyphs vertically on the point.
            int textHeightCorrection = (int) ((hourIndicatorPaint.descent() + hourIndicatorPaint.ascent()) / 2f);
            canvas.drawText(String.valueOf(i), hourIndicatorPoint.x, hourIndicatorPoint.y - textHeightCorrection, hourIndicatorPaint);
        }
    }

    /**
     * Clockwise gap from start to stop, wrapping past 360. Start 300 and stop 30 give 90; equal
     * angles give 360, a full circle.
     */
    @NonNull
    private static Integer getDegreesBetween(@NonNull Integer stop, @NonNull Integer start) {
        int degreesBetweenAngles;
        if (stop - start > 0) {
            degreesBetweenAngles = stop - start;
        } else {
            degreesBetweenAngles = (360 - start) + stop;
        }
        return degreesBetweenAngles;
    }

    /**
     * Keeps the caller's list itself, so later drags change that same list in place.
     */
    public void setStartTimes(@NonNull List<Integer> startTimes) {
        this.startTimes = startTimes;
        postInvalidate();
    }

    /**
     * Returns the live list that drags modify, not a snapshot.
     */
    @NonNull
    public List<Integer> getStartTimes() {
        return startTimes;
    }

    /**
     * The mid-angle can pass 360 (start 300, sweep 120 gives 360); cos and sin handle that.
     */
    @NonNull
    private static Point getTimeSpanIndicatorPoint(@NonNull Integer startAngleOfRange, @NonNull Integer sweepAngleOfRange, float centreX, float centreY, float thumbIconDistanceFromCenter) {
        int halfwayAngle = startAngleOfRange + (sweepAngleOfRange / 2);
        return getPointOfHour(centreX, centreY, thumbIconDistanceFromCenter, halfwayAngle, 0, 0);
    }


    /**
     * Builds one point per entry of clockHourAngleArray, in hour order, at the given radius.
     */
    @NonNull
    private List<Point> getClockHourPositionList(float centerX, float centerY, float radius, float numOfDigitsToPushOver, float numOfDigitsToPushDown) {
        List<Point> pointList = new ArrayList<>();
        for (int angle : clockHourAngleArray) {
            pointList.add(getPointOfHour(centerX, centerY, radius, angle, numOfDigitsToPushOver, numOfDigitsToPushDown));
        }
        return pointList;
    }

    /**
     * Passing null stops notifications, because every notify site checks for null.
     */
    public void setOnTimeSpanChangeListener(OnTimeSpanChangeListener onTimeSpanChangeListener) {
        this.onTimeSpanChangeListener = onTimeSpanChangeListener;
    }

    /**
     * Wraps sector indices 0 to 3, so index 3's successor is 0.
     */
    private static int plusOneMaxThree(int num) {
        return num == 3 ? 0 : num + 1;
    }

    /**
     * Called once per boundary change, so a single drag step can trigger up to four calls, each
     * with the live list.
     */
    public interface OnTimeSpanChangeListener {
        void timeSpansChanged(List<Integer> startTimes);
    }
}
