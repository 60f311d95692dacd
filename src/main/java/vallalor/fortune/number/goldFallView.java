package vallalor.fortune.number;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class goldFallView extends View {
	private final List<Drawable> drawables = new ArrayList<>();
    private final Drawable goldDrawable;
    private int[][] positions;
    private int count = 10;

	public goldFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 setFocusable(true);
	     setFocusableInTouchMode(true);
	     Resources res = context.getResources();
	     goldDrawable = res.getDrawable(R.drawable.goldf);
	     goldDrawable.setBounds(0, 0, goldDrawable.getIntrinsicWidth(), goldDrawable.getIntrinsicHeight());
	}
	 protected void onDraw(Canvas canvas){
	        for(int i = 0; i < count; i++){
	            Drawable drawable = drawables.get(i);
	            canvas.save();
	            canvas.translate(positions[i][0], positions[i][1]);
	            drawable.draw(canvas);
	            canvas.restore();
	        }
	        // Requests another frame every time so the animations keep advancing.
	        invalidate();
	    }
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        Random random = new Random();
        LinearInterpolator interpolator = new LinearInterpolator();
        // One falling piece per 20 px of the longer side, e.g. 1080x1920 gives 96. A view 30 px
        // wide or less, or under 5 px high, gets none.
        count = (w > 30 && h >= 5) ? Math.max(w, h) / 20 : 0;
        positions = new int[count][];
        drawables.clear();
        for(int i = 0; i < count; i++){
            // count keeps w > 30 and h >= 5 here, so each nextInt bound is positive. Sideways drift is
            // h/10 minus 0..h/5, e.g. h=1000 gives -99..100 px. Each piece falls h+30 px from
            // y=-50.
            TranslateAnimation anim = new TranslateAnimation(0, h/10 - random.nextInt(h/5), 0, h+30);
            // Duration runs from 5h to 10h ms and the start offset below up to 20h ms. For h=1000
            // that means 5-10 s falls staggered over 20 s.
            anim.setDuration(h*5 + random.nextInt(h*5));
            anim.setRepeatCount(Animation.INFINITE);
            anim.initialize(10, 10, 10, 10);
            anim.setInterpolator(interpolator);
            int[] position = new int[2];
            position[0] = random.nextInt(w-30);
            position[1] = -50;
            positions[i] = position;
            // All wrappers share goldDrawable and its bounds, and each piece's position comes from
            // the canvas translation in onDraw.
            drawables.add(new AnimatedDrawable(goldDrawable, anim));
            anim.setStartOffset(random.nextInt(h*20));
            anim.startNow();
        }
    }
}
