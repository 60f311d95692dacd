/*
 * Forwards drawing, size, opacity and drawing settings to the one drawable passed at construction,
 * so a subclass can change how it is drawn while the rest still comes from it. Every method checks
 * for a null wrapped drawable and then does nothing or returns a fallback value.
 */
package vallalor.fortune.number;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable{
    private Drawable drawable;
    
    public DrawableWrapper(Drawable wrappedDrawable){
        this.drawable = wrappedDrawable;
    }
    
    public Drawable getDrawable(){
        return drawable;
    }
    
    public void draw(Canvas canvas){
        if (drawable != null){
            drawable.draw(canvas);
        }
    }
    
    public int getIntrinsicHeight(){
        // -1 is the Drawable convention for having no intrinsic size, which is what an empty
        // wrapper reports.
        int height = -1;
        if (drawable != null){
            height = drawable.getIntrinsicHeight();
        }
        return height;
    }
    
    public int getIntrinsicWidth(){
        int width = -1;
        if (drawable != null){
            width = drawable.getIntrinsicWidth();
        }
        return width;
    }
    
    public int getOpacity(){
        // With nothing wrapped, nothing is drawn, so the wrapper reports itself as transparent.
        int opacity = PixelFormat.TRANSPARENT;
        if (drawable != null){
            opacity = drawable.getOpacity();
        }
        return opacity;
    }
    
    /**
     * The setting changes the wrapped drawable itself, so it shows in every wrapper that holds the
     * same drawable.
     */
    public void setAlpha(int alpha){
        if (drawable != null){
            drawable.setAlpha(alpha);
        }
    }
    
    public void setColorFilter(ColorFilter colorFilter){
        if (drawable != null){
            drawable.setColorFilter(colorFilter);
        }
    }
    
    public void setDither(boolean dither){
        if (drawable != null){
            drawable.setDither(dither);
        }
    }
    
    public void setFilterBitmap(boolean filter){
        if (drawable != null){
            drawable.setFilterBitmap(filter);
        }
    }
}
