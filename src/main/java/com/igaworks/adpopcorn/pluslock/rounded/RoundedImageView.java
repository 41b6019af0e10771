/*
 * An ImageView that wraps each image it is given in a RoundedDrawable and pushes its corner
 * radius, border, oval flag, scale type and tile modes onto that drawable. Every image setter
 * funnels into the same wrap, apply and hand-to-super sequence. Backgrounds get the same treatment
 * only when mutateBackground is true. Changing the scale type re-applies the attributes to both
 * drawables.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

public class RoundedImageView extends ImageView
{
  public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;
  private static final ImageView.ScaleType[] SUPPORTED_SCALE_TYPES = {ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};
  private float borderWidth = 0F;
  private float cornerRadius = 0F;

  private ColorStateList borderColor = ColorStateList.valueOf(-16777216);
  private Drawable backgroundDrawable;
  private Drawable imageDrawable;
  private boolean oval = false;
  private boolean mutateBackground = false;
  private int resourceId;		//The image resource ID.

  /**
   * Stays null until setScaleType is called, and getScaleType returns this field rather than the
   * type passed to the superclass.
   */
  private ImageView.ScaleType scaleType;
  private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
  private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;


  /**
   * Only the corner radius is configurable here; border, oval and tile settings keep their field
   * defaults.
   */
  public RoundedImageView(Context context, float radius)
  {
      super(context);
      this.cornerRadius = radius;
  }



  /**
   * Recurses into each layer of a LayerDrawable so rounded layers nested inside it are configured
   * too; null and other drawable types are left untouched.
   */
  private void applyDrawableAttributes(Drawable drawable)
  {
      if (drawable != null)
      {
          if (!(drawable instanceof RoundedDrawable))
          {
              if ((drawable instanceof LayerDrawable))
              {
                  LayerDrawable layerDrawable = (LayerDrawable)drawable;
                  int numberOfLayers = layerDrawable.getNumberOfLayers();
                  for (int i = 0; i < numberOfLayers; i++)
                      applyDrawableAttributes(layerDrawable.getDrawable(i));
              }
          }else{
	          ((RoundedDrawable)drawable)
		          .setScaleType(scaleType)
		          .setCornerRadius(cornerRadius)
		          .setBorderWidth(borderWidth)
		          .setBorderColor(borderColor)
		          .setOval(oval)
		          .setTileModeX(tileModeX)
		          .setTileModeY(tileModeY);
          }
      }
  }
  
  /**
   * convert is false when only attributes changed, so the existing wrapper is reconfigured instead
   * of being wrapped again.
   */
  private void updateBackgroundDrawable(boolean convert)
  {
	  if (mutateBackground){
          if (convert)
              this.backgroundDrawable = RoundedDrawable.fromDrawable(this.backgroundDrawable);
           applyDrawableAttributes(this.backgroundDrawable);
      }
  }

  /**
   * A failed lookup resets resourceId to 0, so a later setImageResource with the same id tries
   * again. The result is null only when no Resources object is available.
   */
  private Drawable loadDrawableFromResource()
  {
	  Drawable drawable = null;
	   Resources resources = getResources();
	   if (resources != null)
	   {
	       if (this.resourceId != 0)
	       {
	           try
	           {
	               drawable = resources.getDrawable(this.resourceId);
	           }
	           catch (Exception e)
	           {
	               Log.w("RoundedImageView", "Unable to find resource: " + this.resourceId, e);
	               this.resourceId = 0;
	           }
	       }
	       drawable = RoundedDrawable.fromDrawable(drawable);
	   }
	   return drawable;
  }

  private void applyImageDrawableAttributes()
  {
    applyDrawableAttributes(this.imageDrawable);
  }

  /**
   * Forces a redraw after state changes such as pressed, since the border color is a
   * ColorStateList.
   */
  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    invalidate();
  }

  @Override
  public ImageView.ScaleType getScaleType()
  {
    return this.scaleType;
  }

  /**
   * Routed through setBackgroundDrawable so both background setters go through the same wrapping.
   */
  @Override
  public void setBackground(Drawable drawable)
  {
    setBackgroundDrawable(drawable);
  }

  @Override
  public void setBackgroundDrawable(Drawable backgroundDrawable){
	  this.backgroundDrawable = backgroundDrawable;
	  updateBackgroundDrawable(true);
	  super.setBackgroundDrawable(this.backgroundDrawable);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    this.resourceId = 0;
    this.imageDrawable = RoundedDrawable.fromBitmap(bitmap);
    applyImageDrawableAttributes();
    super.setImageDrawable(this.imageDrawable);
  }

  /**
   * Clearing resourceId means a following setImageResource with the previous id is not skipped as
   * unchanged.
   */
  @Override
  public void setImageDrawable(Drawable drawable)
  {
    this.resourceId = 0;
    this.imageDrawable = RoundedDrawable.fromDrawable(drawable);
    applyImageDrawableAttributes();
    super.setImageDrawable(this.imageDrawable);
  }

  /**
   * Repeating the current id does nothing, so the resource is not reloaded.
   */
  @Override
  public void setImageResource(int resId)
  {
    if (this.resourceId != resId)
    {
	      this.resourceId = resId;
	      this.imageDrawable = loadDrawableFromResource();
	      applyImageDrawableAttributes();
	      super.setImageDrawable(this.imageDrawable);
    }
  }

  /**
   * Lets the superclass decode the URI, then re-enters setImageDrawable with the result so it gets
   * wrapped like any other image.
   */
  @Override
  public void setImageURI(Uri uri)
  {
    super.setImageURI(uri);
    setImageDrawable(getDrawable());
  }

  /**
   * MATRIX, through the default branch, is passed on unchanged. Every other type makes the view
   * itself stretch the drawable to its bounds with FIT_XY, while the requested type goes to each
   * RoundedDrawable through applyDrawableAttributes.
   */
  @Override
  public void setScaleType(ImageView.ScaleType scaleType)
  {
    assert (scaleType != null);
    if (this.scaleType != scaleType)
    {
      this.scaleType = scaleType;
      switch (scaleType)
      {
      default:
    	  super.setScaleType(scaleType);
    	  break;
      case CENTER:
      case CENTER_CROP:
      case CENTER_INSIDE:
      case FIT_CENTER:
      case FIT_END:
      case FIT_START:
      case FIT_XY:
    	  super.setScaleType(ImageView.ScaleType.FIT_XY);
    	  break;
      }
      // Existing drawables were configured with the old scale type, so both are updated before the
      // redraw.
      applyImageDrawableAttributes();
      updateBackgroundDrawable(false);
      invalidate();
    }
  }

}
