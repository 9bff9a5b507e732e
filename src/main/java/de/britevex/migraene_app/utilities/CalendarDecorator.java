/*
 * Marks one attack's day on a MaterialCalendarView calendar. shouldDecorate matches the attack's
 * date against the day being drawn. decorate sets a bordered circle background picked by the
 * attack's intensity, unless the attack is only a menstruation day. It also colors the day's text
 * for menstruation and adds an underline colored by the medication effect. One instance holds a
 * single attack, so a calendar gets one decorator per attack.
 */
package de.britevex.migraene_app.utilities;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.lang.reflect.Method;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;

public class CalendarDecorator implements DayViewDecorator {

    private Attack attack;
    private Context context;

    public CalendarDecorator(Attack attack, Context context) {
        this.attack = attack;
        this.context = context;
    }


    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (attack == null)
            return false;

        // CalendarDay.from drops the time of day, so an attack at any hour matches its calendar
        // date.
        return CalendarDay.from(attack.getDate()).equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {

        // A menstruation-only entry gets no intensity circle, only the text color added below.
        if (!attack.isMenstruationDayOnly()) {
            switch (attack.intensity()) {
                case NONE:
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cal_circle_border_intensity_none));
                    break;
                case MILD:
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cal_circle_border_intensity_mild));
                    break;
                case MEDIUM:
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cal_circle_border_intensity_medium));
                    break;
                case SEVERE:
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cal_circle_border_intensity_severe));
                    break;
                case STRONG:
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.cal_circle_border_intensity_strong));
                    break;
            }
        }

        if (attack.isMenstruation()) {
            // The color comes from the application context rather than the stored one, with no
            // theme.
            view.addSpan(new ForegroundColorSpan(ResourcesCompat.getColor(MigraineApplication.getContext().getResources(), R.color.menstruation, null)));
        }

        if (attack.hasAnyMedication()) {
            // The underline color is taken from the effect of the attack's medication.
            view.addSpan(new ColoredUnderlineSpan(attack.medicationEffect().getColor()));
        }

    }

    /**
     * Span that underlines the day text in a chosen color instead of the text's own color.
     */
    final class ColoredUnderlineSpan
            extends CharacterStyle
            implements UpdateAppearance {
        private final int mColor;

        public ColoredUnderlineSpan( int color ) {
            mColor = color;
        }

        @Override
        public void updateDrawState( TextPaint textPaint ) {
            // use reflection to access the hidden setUnderlineText(int, float) method
            try {
                // The method is looked up again on every draw; the color and a thickness of 4.0
                // are passed, and any exception falls back to a plain underline in the text color.
                Method m = TextPaint.class.getMethod( "setUnderlineText",
                        new Class[] { Integer.TYPE, Float.TYPE } );
                m.invoke( textPaint,
                        new Object[] { Integer.valueOf( mColor ), Float.valueOf( 4.0f ) } );
            }
            catch ( Exception e ) {
                textPaint.setUnderlineText( true );
            }
        }
    }

}
