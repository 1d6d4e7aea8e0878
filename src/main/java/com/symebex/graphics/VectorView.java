/*
 * Abstract View that owns an AxisConverter and rescales it when the view is resized or the camera
 * is moved. init, run by every constructor, configures the converter and sets ZOOM_BY_DELTA_HEIGHT
 * as the resize policy. onSizeChanged computes a single zoom factor from old and new width and
 * height as onSizeChangedAction selects and passes it to the converter; the camera, rescale and
 * zoom methods forward their arguments to that converter. Whenever the converter is changed,
 * invalidate follows so the view is drawn again.
 */
package com.symebex.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class VectorView extends View {


    // Resize policies: DELTA zooms by new/old, HALF_DELTA by half that change, MIN and MAX follow
    // the dimension that changed less or more, and CHANGE_VIEWPORT keeps the current scale.
    protected enum OnSizeChangedAction {

        ZOOM_BY_DELTA_HEIGHT,
        ZOOM_BY_DELTA_WIDTH,
        ZOOM_BY_HALF_DELTA_HEIGHT,
        ZOOM_BY_HALF_DELTA_WIDTH,
        ZOOM_BY_MIN_DELTA,
        ZOOM_BY_MAX_DELTA,
        ZOOM_BY_HALF_MIN_DELTA,
        ZOOM_BY_HALF_MAX_DELTA,

        CHANGE_VIEWPORT /* comportati come se fosse il primo sizeChange devi impostare
         le variabili per viewport e northWest corner */
    }


    protected AxisConverter axis;

    // Consulted on every resize; subclasses can swap the default set in init.
    protected OnSizeChangedAction onSizeChangedAction;


    public VectorView(Context context) {
        super(context);
        init();
    }


    public VectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public VectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        axis = new AxisConverter();
        // Starting converter state, given 0, 0 and 1 before the view has a size.
        axis.configAxisByPixelsOriginAndScale(0f, 0f, 1f);
        onSizeChangedAction = OnSizeChangedAction.ZOOM_BY_DELTA_HEIGHT;

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float scaleFactor;

        // Separate if rather than part of the chain below; only one branch matches because the
        // field holds a single value. Height 400 to 600 gives a factor of 1.5.
        if (OnSizeChangedAction.ZOOM_BY_DELTA_HEIGHT == onSizeChangedAction) {     /* mantieni i voltaggi uguali  - calcola solo un fattore  di scala */
            // On the first layout oldh is 0; returning prevents dividing by zero and an infinite
            // or NaN zoom.
            if (oldh <= 0) return;  /* tipo primo onSizeChanged*/
            scaleFactor = ((float) h / (float) oldh);
            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();
        }

        if (OnSizeChangedAction.ZOOM_BY_DELTA_WIDTH == onSizeChangedAction) {
            if (oldw <= 0) return;  /* tipo primo onSizeChanged*/
            scaleFactor = ((float) w / (float) oldw);
            axis.zoom(scaleFactor);                         /* zoom default fattore di scala default  rispetto all'origine */
            invalidate();
        } else if (OnSizeChangedAction.ZOOM_BY_MIN_DELTA == onSizeChangedAction) {
            if (oldw <= 0 || oldh <= 0) return;  /* tipo primo onSizeChanged*/
            // Follows the dimension that changed less, height on a tie: width 300 to 360 (60) with
            // height 400 to 600 (200) gives 360 / 300 = 1.2.
            if (Math.abs(oldw - w) < Math.abs(oldh - h))
                scaleFactor = ((float) w / (float) oldw);
            else
                scaleFactor = ((float) h / (float) oldh);

            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();

        } else if (OnSizeChangedAction.ZOOM_BY_MAX_DELTA == onSizeChangedAction) {
            if (oldw <= 0 || oldh <= 0) return;  /* tipo primo onSizeChanged*/
            // Follows the larger change, height on a tie, so that resize gives 600 / 400 = 1.5.
            if (Math.abs(oldw - w) > Math.abs(oldh - h))
                scaleFactor = ((float) w / (float) oldw);
            else
                scaleFactor = ((float) h / (float) oldh);


            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();

        } else if (OnSizeChangedAction.ZOOM_BY_HALF_DELTA_HEIGHT == onSizeChangedAction) {
            if (oldh <= 0) return;  /* tipo primo onSizeChanged*/

            // Applies half the change: height 400 to 600 gives (400 + 100) / 400 = 1.25.
            scaleFactor = (oldh + (h - oldh) / 2.0f) / (float) oldh;
            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();

        } else if (OnSizeChangedAction.ZOOM_BY_HALF_DELTA_WIDTH == onSizeChangedAction) {
            if (oldw <= 0) return;  /* tipo primo onSizeChanged*/

            scaleFactor = (oldw + (w - oldw) / 2.0f) / (float) oldw;
            axis.zoom(scaleFactor);                         /* zoom default fattore di scala default  rispetto all'origine */
            invalidate();

        } else if (OnSizeChangedAction.ZOOM_BY_HALF_MIN_DELTA == onSizeChangedAction) {
            if (oldw <= 0 || oldh <= 0) return;  /* tipo primo onSizeChanged*/
            // Half of the smaller change: width 300 to 360 gives (300 + 30) / 300 = 1.1.
            if (Math.abs(oldw - w) < Math.abs(oldh - h))
                scaleFactor = (oldw + (w - oldw) / 2.0f) / (float) oldw;
            else
                scaleFactor = (oldh + (h - oldh) / 2.0f) / (float) oldh;

            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();

        } else if (OnSizeChangedAction.ZOOM_BY_HALF_MAX_DELTA == onSizeChangedAction) {
            if (oldw <= 0 || oldh <= 0) return;  /* tipo primo onSizeChanged*/
            if (Math.abs(oldw - w) > Math.abs(oldh - h))
                scaleFactor = (oldw + (w - oldw) / 2.0f) / (float) oldw;
            else
                scaleFactor = (oldh + (h - oldh) / 2.0f) / (float) oldh;

            axis.zoom(scaleFactor);                                            /* aggiorna retta */
            invalidate();
        } else if (OnSizeChangedAction.CHANGE_VIEWPORT == onSizeChangedAction) {
            invalidate();
            /*viewport or plane changed*/
        }


    }

    // Float overloads take U/V values and int overloads X/Y values; overload choice follows the
    // argument types, so int arguments reach the X/Y version.
    public void moveCameraTo(float Du, float Dv) {
        axis.moveCameraTo(Du, Dv);
        invalidate();

    }

    public void moveCameraTo(int Cx, int Cy) {

        axis.moveCameraTo(Cx, Cy);
        invalidate();

    }

    public void moveCamera(float deltaU, float deltaV) {

        axis.moveCamera(deltaU, deltaV);
        invalidate();

    }

    public void moveCamera(int deltaX, int deltaY) {

        axis.moveCamera(deltaX, deltaY);
        invalidate();
    }


    // Passes scale and U/V pivot to the converter's rescale, then redraws.
    public void rescale(float scale, float pivotU, float pivotV) {
        axis.rescale(scale, pivotU, pivotV);
        invalidate();
    }

    public void zoom(float scaleFactor, float pivotU, float pivotV) {

        axis.zoom(scaleFactor, pivotU, pivotV);
        invalidate();
    }


    // int pivots select this X/Y overload, as with moveCameraTo.
    public void zoom(float scaleFactor, int pivotX, int pivotY) {

        axis.zoom(scaleFactor, pivotX, pivotY);
        invalidate();
    }

    // Zoom without a pivot, the same converter call onSizeChanged uses.
    public void zoom(float scaleFactor) {

        axis.zoom(scaleFactor);
        invalidate();
    }

}
