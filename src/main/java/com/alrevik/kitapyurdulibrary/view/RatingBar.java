/*
 * Extends the platform RatingBar so that a rating of exactly zero hides the bar with GONE and any
 * other rating shows it; setRatingWithoutGone sets the value without changing visibility.
 */
package com.alrevik.kitapyurdulibrary.view;

import android.content.Context;
import android.util.AttributeSet;

public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setRating(float rating)
    {
        super.setRating(rating);
        if(rating == 0){
            this.setVisibility(GONE);
        }else
        {
            this.setVisibility(VISIBLE);
        }
    }

    public void setRatingWithoutGone(float rating)
    {
        super.setRating(rating);
    }
}
