/*
 * Draws a wrapped drawable moved by an Animation. On each draw it samples the animation at the
 * current animation clock and applies the resulting matrix to the canvas before drawing.
 */
package vallalor.fortune.number;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimatedDrawable extends DrawableWrapper{
    private Animation animation;
    private Transformation transformation;

    public AnimatedDrawable(Drawable drawable, Animation animation){
        super(drawable);
        transformation = new Transformation();
        this.animation = animation;
    }

    @Override
    public void draw(Canvas canvas){
        Drawable drawable = getDrawable();
        if (drawable == null){
            return;
        }

        // Restoring to this saved count keeps the animation matrix from carrying over to whatever
        // the canvas draws next.
        int state = canvas.save();
        if (animation != null){
            // Nothing here invalidates the view, so the drawable moves only if the caller keeps
            // redrawing.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            canvas.concat(transformation.getMatrix());
        }
        drawable.draw(canvas);
        canvas.restoreToCount(state);
    }
}
