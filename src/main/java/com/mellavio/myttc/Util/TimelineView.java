/*
 * Draws one row's marker on a vertical timeline: a horizontal line at mid-height, a start segment
 * running up from it and an end segment running down to the bottom. All three drawables come from
 * attribute index 0 of timeline_style, and the thickness comes from index 1. updatePosition hides
 * and restores the segments according to the row's place in the list. Every setter, measure pass
 * and size change recomputes the bounds through updateBounds, and onDraw draws whichever drawables
 * are non-null.
 */
package com.mellavio.myttc.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mellavio.myttc.R;

public class TimelineView extends View {

    private Drawable line;
    private int lineSize;

    private Drawable startLine;
    private Drawable endLine;
    /**
     * These hold segments that updatePosition removed, so a reused row can put them back.
     */
    private Drawable savedStartLine;
    private Drawable savedEndLine;

    private int position = 0;
    /**
     * Set only in onSizeChanged, so until the first layout it is 0 and the centre falls at
     * -lineSize/2.
     */
    private int width;
    private boolean startFirstPointFromTop = false;

    private void updateBounds() {
        // With width 40, lineSize 4 and height 100, xPos is 18 and yPos is 50, so the line covers
        // x 18 to the right edge and y 50 to 54.
        int xPos = width / 2 - lineSize / 2;
        int yPos = getHeight() / 2;

        line.setBounds(xPos, yPos, getWidth(),
                yPos + lineSize);

        // These bounds are captured before the resets below, so the segments always meet the first
        // placement: the start segment covers y 0 to 50 and the end segment covers y 54 to 100 in
        // the example.
        Rect lineBounds = line.getBounds();

        // When either segment is missing, the line is widened to start at the left edge.
        if(startLine == null || endLine == null) {
            line.setBounds(0, yPos, getWidth(),
                    yPos + lineSize);
        }

        // First item starting from the top: place the line at the top edge
        if (startFirstPointFromTop && position == 0 && startLine == null) {
            line.setBounds(0, 0, getWidth(),
                    0 + lineSize);
        }


        if (startLine != null) {
            startLine.setBounds(xPos, 0,
                    xPos + lineSize, lineBounds.top);
        }

        if (endLine != null) {
            endLine.setBounds(xPos, lineBounds.bottom,
                    xPos + lineSize, getHeight());
        }
    }


    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.timeline_style);
        startLine = a.getDrawable(0);
        endLine = a.getDrawable(0);
        line = a.getDrawable(0);

        // Defaults to 2 pixels when the attribute is absent.
        lineSize = a.getDimensionPixelSize(1, 2);
        a.recycle();
    }

    /**
     * The first row hides the start segment and the last row hides the end segment. Each row
     * restores the segments it shows, which matters when list rows are reused.
     */
    public void updatePosition(int position, int itemCount, int viewType) {
        this.position = position;

        if (position == 0) {
            // Kept so a later update can restore it; a row already first keeps the saved one.
            if (startLine != null)
                savedStartLine = startLine;
            setStartLine(null);
            if (endLine == null)
                setEndLine(savedEndLine);
        } else if (position == itemCount - 1) {
            if (endLine != null)
                savedEndLine = endLine;
            setEndLine(null);
            if (startLine == null)
                setStartLine(savedStartLine);
        } else {
            // If nothing was saved yet, the saved value is null and the segment stays hidden.
            if(startLine == null)
                setStartLine(savedStartLine);
            if(endLine == null)
                setEndLine(savedEndLine);
        }
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (line != null)
            line.draw(canvas);
        if (startLine != null)
            startLine.draw(canvas);
        if (endLine != null)
            endLine.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        updateBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored so that updateBounds can centre the segments horizontally.
        width = w;
        updateBounds();
    }


    /**
     * Bounds are not recomputed here; the flag takes effect at the next updateBounds call.
     */
    public void setStartFirstPointFromTop(boolean startFirstPointFromTop) {
        this.startFirstPointFromTop = startFirstPointFromTop;
    }

    public void setStartLine(Drawable startLine) {
        this.startLine = startLine;
        updateBounds();
    }

    public void setEndLine(Drawable endLine) {
        this.endLine = endLine;
        updateBounds();
    }

    /**
     * The parameter sets the thickness of all three drawables, not the view width.
     */
    public void setLineSize(int width) {
        this.lineSize = width;
        updateBounds();
    }


}
