/*
 * Draws a hole-picker panel at the bottom of the view: a background image, a three-column grid of
 * par and handicap numbers for each hole, and a highlight over the current hole. It reports taps
 * on a hole cell to a listener. Each measure pass picks a scale from the screen width and density,
 * then rebuilds the background, the paint and two parallel rect lists, one for hit testing and one
 * for the highlight. Both lists are indexed by position in the selected course's hole list.
 * Drawing, touch handling and showing the view all read those lists, so the view must be measured
 * first.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.GameUtils;

import java.util.ArrayList;
import java.util.List;

public class HoleSelectorView extends View {
    protected final static String TAG = HoleSelectorView.class.getSimpleName();
    private float scale = 1;

    /**
     * Scales only horizontal distances and widths. The constructor sets it once from the screen
     * width, and it stays 1 for other widths.
     */
    private double fixKoeff=1;
    private Context context;
    private Paint holeDataPaint;
    /**
     * Holds one touch target per hole, where index i matches hole i of the selected course. It is
     * null until the first measure, which is how init detects its first run.
     */
    private List<Rect> holeRects;
    /**
     * Holds the smaller highlight squares, in the same order as holeRects.
     */
    private List<Rect> selectedHoleRects;
    private Drawable selectedHoleDrawable;
    private Drawable backgroundDrawable;

    private HoleSelectorListener holeSelectorListener;
    private RaldabexData data;

    /**
     * Reread from the app data on every measure. In the lite build it is forced to 5, which also
     * selects the shorter grid offset below.
     */
    private int gameType;

    public HoleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        RaldabexApplication mApp = (RaldabexApplication) context.getApplicationContext();
        data = mApp.getRaldabexData();
        
        if(DisplayUtils.isWidth540(context)){
        	fixKoeff = 1.125;
        } else if(DisplayUtils.isWidth720(context)){
        	fixKoeff = 0.98;
        } else if(DisplayUtils.isWidth800(context)){
        	fixKoeff = 1;
        }
    }

    /**
     * Runs on every measure pass, so the drawables, the paint and both rect lists are rebuilt each
     * time, and the view is made invisible on the first pass only. Scale must already be set.
     */
    private void init(int widht, int height) {
        boolean firstInit = holeRects == null;
        gameType = data.getCurrentGameType();

        if (Loger.isLite(context)) {
        	gameType = 5;
        	backgroundDrawable = context.getResources().getDrawable(R.drawable.holes_menu_pick_hole_bg_5);
            	// The bounds span the full width and rest on the bottom edge, with a height of the
            	// intrinsic height times scale.
            	backgroundDrawable.setBounds(0, (int) (height - backgroundDrawable.getIntrinsicHeight() * scale), widht, height);
        } else if ((gameType == RaldabexData.GAME_TYPE_18_HOLES) || 
        		   (gameType == RaldabexData.GAME_TYPE_2_X_9_HOLES) || 
        		   (gameType == RaldabexData.GAME_TYPE_UNKNOWN)) {
            	backgroundDrawable = context.getResources().getDrawable(R.drawable.holes_menu_pick_hole_bg);
            	backgroundDrawable.setBounds(0, (int) (height - backgroundDrawable.getIntrinsicHeight() * scale), widht, height);
        } else if ((gameType == RaldabexData.GAME_TYPE_9_HOLES) || 
        		   (gameType == RaldabexData.GAME_TYPE_6_HOLES)) {
            	backgroundDrawable = context.getResources().getDrawable(R.drawable.holes_menu_pick_hole_bg_9);
        	backgroundDrawable.setBounds(0, (int) (height - backgroundDrawable.getIntrinsicHeight() * scale), widht, height);
        }
        // This must be created before initSelectedHoleRects runs, because that method sets its
        // bounds.
        selectedHoleDrawable = getResources().getDrawable(R.drawable.holes_menu_selected_button);

        holeDataPaint = new Paint();
        holeDataPaint.setColor(Color.GRAY);
        // The text size is 18 sp times scale. Center alignment makes each drawText x the
        // horizontal middle of its number.
        holeDataPaint.setTextSize(DisplayUtils.convertSPsToPixels(18 * scale, context));
        holeDataPaint.setTextAlign(Align.CENTER);
        holeDataPaint.setTypeface(Typeface.DEFAULT_BOLD);
        holeDataPaint.setAntiAlias(true);
        holeDataPaint.setStyle(Style.STROKE);

        initHoleRects(widht, height);
        initSelectedHoleRects(widht, height);
        
        // Only the first pass hides the view; later passes leave visibility as the caller set it.
        if (firstInit) {
            setVisibility(View.INVISIBLE);
        }
    }

    private void initHoleRects(int widht, int height) {
        holeRects = new ArrayList<Rect>();
        // Cells step 107 dp across and 55 dp down. For example, in dp with scale and fixKoeff of
        // 1, hole index 4 gets x = 25 + 107 = 132 and y = initialY + 55.
        int deltaX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(107 * scale, context));
        int deltaY = DisplayUtils.convertDipsToPixels(55 * scale, context);
        int rectW = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(50 * scale, context));
        int rectH = DisplayUtils.convertDipsToPixels(45 * scale, context);
        int initialX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(25 * scale, context));
        int initialY;
        // Types 2, 5 and 6 put the grid top 214 dp above the bottom and the others 379 dp, so the
        // grid is measured upward from the bottom edge.
        if((gameType == 2)||(gameType == 5)||(gameType == 6)){
        	initialY = height - DisplayUtils.convertDipsToPixels(214 * scale, context);
        }else {
        	initialY = height - DisplayUtils.convertDipsToPixels(379 * scale, context);
        }
        
        GolfCourse g = data.getSelectedGolfCourse();
        if (g != null) {
            List<Hole> holes = g.getHoles();
            int startX = initialX;
            int startY = initialY;

            for (int i = 0, size = holes.size(); i < size; i++) {
                Rect rect = new Rect(startX, startY, startX + rectW, startY + rectH);
                holeRects.add(rect);

                startX += deltaX;

                // The condition is true after indices 2, 5, 8 and so on, ending each row of three
                // and returning to the first column.
                if (i > 0 && (i + 1)%3 == 0) {
                    startY += deltaY;
                    startX = initialX;
                }
            }
        }
    }

    /**
     * Each time the view becomes visible, the highlight moves to the current hole number. That
     * number must be a valid index, and the rect lists must already exist, so the view needs one
     * measure pass first.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            int index = data.getCurrentHoleNumber();
            Rect rect = selectedHoleRects.get(index);
            selectedHoleDrawable.setBounds(rect);
            
        }
    }

    private void initSelectedHoleRects(int widht, int height) {
        selectedHoleRects = new ArrayList<Rect>();
        int deltaX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(107 * scale, context));
        int deltaY = DisplayUtils.convertDipsToPixels(55 * scale, context);
        // These are 42 dp squares starting 6 dp to the right of the 50 dp hit cells, so each
        // highlight sits inside its cell on the same 107 by 55 dp grid.
        int rectW = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(42 * scale, context));
        int rectH = DisplayUtils.convertDipsToPixels(42 * scale, context);
        
        int initialX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(31 * scale, context));
        int initialY;
        
        if((gameType == 2)||(gameType == 5)||(gameType == 6)){
        	initialY = height - DisplayUtils.convertDipsToPixels(214 * scale, context);
        }else {
        	initialY = height - DisplayUtils.convertDipsToPixels(379 * scale, context);
        }

        GolfCourse g = data.getSelectedGolfCourse();
        if (g != null) {
            List<Hole> holes = g.getHoles();
            int startX = initialX;
            int startY = initialY;

            for (int i = 0, size = holes.size(); i < size; i++) {
                Rect rect = new Rect(startX, startY, startX + rectW, startY + rectH);
                selectedHoleRects.add(rect);

                startX += deltaX;

                if (i > 0 && (i + 1)%3 == 0) {
                    startY += deltaY;
                    startX = initialX;
                }
            }

            // The current hole number is used as a zero-based index into the list just built.
            int index = data.getCurrentHoleNumber();
            Rect rect = selectedHoleRects.get(index);
            selectedHoleDrawable.setBounds(rect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The call order sets the layering: background first, numbers on top of it, and the
        // highlight last, over everything.
        backgroundDrawable.draw(canvas);
        drawHoleData(canvas);
        selectedHoleDrawable.draw(canvas);
    }

    private void drawHoleData(Canvas canvas) {
        int deltaX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(107 * scale, context));
        int deltaY = DisplayUtils.convertDipsToPixels(55 * scale, context);
        // Par text is centered at 15 dp and handicap at 88 dp within each 107 dp column. The
        // baseline lies 26 dp below the top of the hole cell (214 - 188 and 379 - 353).
        int startParX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(15 * scale, context));
        int startHcpX = (int) (fixKoeff*DisplayUtils.convertDipsToPixels(88 * scale, context));
        int startParY;
        int startHcpY;
        if((gameType == 2)||(gameType == 5)||(gameType == 6)){
         	startParY = getHeight() - DisplayUtils.convertDipsToPixels(188 * scale, context);
         	startHcpY = getHeight() - DisplayUtils.convertDipsToPixels(188 * scale, context);
         }else {
         	startParY = getHeight() - DisplayUtils.convertDipsToPixels(353 * scale, context);
         	startHcpY = getHeight() - DisplayUtils.convertDipsToPixels(353 * scale, context);
         }
        

        int parX = startParX;
        int parY = startParY;
        int hcpX = startHcpX;
        int hcpY = startHcpY;

        GolfCourse g = data.getSelectedGolfCourse();
        if (g != null) {
            List<Hole> holes = g.getHoles();
            int holeCount = holes.size();
            // In the lite build at most 5 holes get numbers, since any count above 4 becomes 5.
            if(Loger.isLite(context)&& holeCount>4){
      	 	 	holeCount = 5;
            }
            for (int i = 0; i < holeCount; i++) {
    
                Hole hole = holes.get(i);
                String par = String.valueOf(hole.getPar());
                String hcp = String.valueOf(hole.getHcp());

                canvas.drawText(par, parX, parY, holeDataPaint);
                canvas.drawText(hcp, hcpX, hcpY, holeDataPaint);

                parX += deltaX;
                hcpX += deltaX;

                if (i>0 && (i + 1)%3 == 0) {
                    parY += deltaY;
                    hcpY += deltaY;
                    parX = startParX;
                    hcpX = startHcpX;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. The first cell containing the point decides the outcome,
        // and the loop stops there in every branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            for (int i = 0, size = holeRects.size(); i < size; i++) {
                Rect r = holeRects.get(i);
                if (r.contains(x, y)) {
                    // In the lite build, a tap on a hole that GameUtils rejects does nothing.
                    if (Loger.isLite(context)) {
                        if (! GameUtils.holeIsValidForFreeVersion(i)) {
                            break;
                        }
                    }

                    // Without a listener, the highlight does not move either.
                    if (holeSelectorListener == null) {
                        break;
                    }

                    Rect rect = selectedHoleRects.get(i);
                    selectedHoleDrawable.setBounds(rect);
                    // Passes the zero-based position of the cell in the course's hole list.
                    holeSelectorListener.onHoleSelected(this, i);
                    break;
                }
            }
        }

        // Returns true for every event, so the view consumes all touches it receives, including
        // those outside any cell.
        return true;
    }

    public void setHoleSelectorListener(HoleSelectorListener holeSelectorListener) {
        this.holeSelectorListener = holeSelectorListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Width 720 gets scale 1.15. Width 800 gets 2.5 at densities up to the default 160 dpi and
        // 1.25 above it. Other widths keep the current value, which starts at 1.
        if (DisplayUtils.isWidth720(context)) {
                scale = 1.15f;
        } else if (DisplayUtils.isWidth800(context)) {

            int dencity = getResources().getDisplayMetrics().densityDpi;
            getResources().getDisplayMetrics();
            if (dencity <= DisplayMetrics.DENSITY_DEFAULT) {
                scale = 2.5f;
            } else {
                scale = 1.25f;
            }
        }
        
        // The spec sizes are used as they are, whatever the measure mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        init(w, h);
    }

    public interface HoleSelectorListener {

        /**
         * holeNumber is the zero-based index of the tapped cell.
         */
        void onHoleSelected(View view, int holeNumber);
    }
}
