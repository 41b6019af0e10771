/*
 * Draws a bitmap inside a rounded rectangle or an oval by painting that shape with a BitmapShader,
 * with an optional border stroked over it. The static factories wrap a bitmap, a bitmap drawable
 * or each layer of a LayerDrawable, and the setters return this so calls can be chained.
 * updateRects fits the bitmap into the bounds for the scale type and stores the shader matrix, the
 * drawn rectangle and the border rectangle. updateShader rebuilds the shader with the current tile
 * modes and that matrix. draw only reads these fields, so any change to the bounds, the scale type
 * or the border width has to go through updateRects first.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Draws a bitmap through a BitmapShader into a rounded rectangle (or an oval) placed in the
 * bounds as the scale type says, with an optional border of borderWidth around it.
 */
public class RoundedDrawable extends Drawable
{
  private final Bitmap bitmap;
  private final RectF bitmapRect;
  private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Matrix shaderMatrix = new Matrix();
  private final RectF drawableRect = new RectF();
  /**
   * This is drawableRect pushed out by half the border width on each side. The stroke is centred
   * on this outline, so it covers the band just outside the image.
   */
  private final RectF borderRect = new RectF();

  private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
  private float cornerRadius = 0F;
  private float borderWidth = 0F;
  private ColorStateList borderColor = ColorStateList.valueOf(0xFF000000);
  private boolean oval = false;
  private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
  private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

  public RoundedDrawable(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    this.bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    this.borderPaint.setStyle(Paint.Style.STROKE);
    // A shader is installed at once so that updateRects can set its local matrix. The bounds are
    // still empty here, so the matrix stays the identity until onBoundsChange.
    updateShader();
  }

  public static RoundedDrawable fromBitmap(Bitmap bitmap)
  {
    return bitmap == null ? null : new RoundedDrawable(bitmap);
  }

  /**
   * Wraps a bitmap drawable, wraps the layers of a LayerDrawable in place and returns any other
   * drawable (null included) as it is.
   */
  public static Drawable fromDrawable(Drawable drawable)
  {
    // A drawable that is already wrapped comes back unchanged, so calling this twice does not nest
    // wrappers.
    if (drawable == null || drawable instanceof RoundedDrawable)
      return drawable;
    if (drawable instanceof BitmapDrawable)
    {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      return bitmap == null ? drawable : new RoundedDrawable(bitmap);
    }
    if (drawable instanceof LayerDrawable)
    {
      LayerDrawable layerDrawable = (LayerDrawable) drawable;
      // Each layer is replaced by its converted form, recursing into nested layer drawables. The
      // same LayerDrawable object is returned.
      for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++)
        layerDrawable.setDrawable(i, fromDrawable(layerDrawable.getDrawable(i)));
    }
    return drawable;
  }

  public RoundedDrawable setScaleType(ImageView.ScaleType scaleType)
  {
    this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_CENTER : scaleType;
    updateRects();
    return this;
  }

  public RoundedDrawable setCornerRadius(float cornerRadius)
  {
    // Only draw uses the radius, so a redraw is enough and the rects are not recomputed.
    this.cornerRadius = cornerRadius;
    invalidateSelf();
    return this;
  }

  public RoundedDrawable setBorderWidth(float borderWidth)
  {
    this.borderWidth = borderWidth;
    this.borderPaint.setStrokeWidth(borderWidth);
    updateRects();
    return this;
  }

  public RoundedDrawable setBorderColor(ColorStateList borderColor)
  {
    // Null becomes a color of 0, which is fully transparent in ARGB, so draw still has a list to
    // read and the border comes out invisible.
    this.borderColor = borderColor == null ? ColorStateList.valueOf(0) : borderColor;
    invalidateSelf();
    return this;
  }

  public RoundedDrawable setOval(boolean oval)
  {
    this.oval = oval;
    invalidateSelf();
    return this;
  }

  public RoundedDrawable setTileModeX(Shader.TileMode tileModeX)
  {
    this.tileModeX = tileModeX;
    updateShader();
    return this;
  }

  public RoundedDrawable setTileModeY(Shader.TileMode tileModeY)
  {
    this.tileModeY = tileModeY;
    updateShader();
    return this;
  }

  private void updateShader()
  {
    // Tile modes are fixed when a BitmapShader is created, so a new shader is needed. Reusing
    // shaderMatrix keeps the current placement.
    BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
    shader.setLocalMatrix(shaderMatrix);
    bitmapPaint.setShader(shader);
    invalidateSelf();
  }

  /**
   * Places the bitmap inside the bounds less the border, as the scale type says, and puts the
   * border around the area the bitmap covers.
   */
  private void updateRects()
  {
    RectF inner = new RectF(getBounds());
    // The border takes borderWidth from each side. For example, 100x100 bounds with a 4 px border
    // give an inner rect of (4,4)-(96,96), which is 92x92.
    inner.inset(borderWidth, borderWidth);
    float bw = bitmapRect.width();
    float bh = bitmapRect.height();
    shaderMatrix.reset();
    switch (scaleType)
    {
    case CENTER:
      shaderMatrix.setTranslate(Math.round(inner.centerX() - bw / 2), Math.round(inner.centerY() - bh / 2));
      shaderMatrix.mapRect(drawableRect, bitmapRect);
      // intersect returns false when the rects do not overlap and then leaves drawableRect
      // unchanged. The rect is therefore emptied so that nothing is drawn.
      if (!drawableRect.intersect(inner))
        drawableRect.setEmpty();
      break;
    case CENTER_CROP:
    case CENTER_INSIDE:
    {
      // CENTER_CROP takes the larger factor so the inner rect is filled. CENTER_INSIDE takes the
      // smaller factor, capped at 1, so it never enlarges. For a 200x100 bitmap in the 92x92 inner
      // rect, crop uses max(0.46, 0.92) = 0.92, giving 184x92 at x = round(50 - 92) = -42, which
      // is cut to (4,4)-(96,96). Inside uses 0.46, giving 92x46 at (4,27)-(96,73).
      float scale = scaleType == ImageView.ScaleType.CENTER_CROP
          ? Math.max(inner.width() / bw, inner.height() / bh)
          : Math.min(1F, Math.min(inner.width() / bw, inner.height() / bh));
      shaderMatrix.setScale(scale, scale);
      shaderMatrix.postTranslate(Math.round(inner.centerX() - bw * scale / 2), Math.round(inner.centerY() - bh * scale / 2));
      shaderMatrix.mapRect(drawableRect, bitmapRect);
      if (!drawableRect.intersect(inner))
        drawableRect.setEmpty();
      break;
    }
    case FIT_START:
      // The FIT modes scale the bitmap to fit inside the inner rect while keeping its aspect
      // ratio, and differ only in alignment. The result already lies inside inner, so no intersect
      // is needed.
      shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.START);
      shaderMatrix.mapRect(drawableRect, bitmapRect);
      break;
    case FIT_END:
      shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.END);
      shaderMatrix.mapRect(drawableRect, bitmapRect);
      break;
    case FIT_CENTER:
      shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.CENTER);
      shaderMatrix.mapRect(drawableRect, bitmapRect);
      break;
    default: // FIT_XY and MATRIX (the image view applies its own matrix to the bounds)
      shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.FILL);
      drawableRect.set(inner);
      break;
    }
    borderRect.set(drawableRect);
    borderRect.inset(-borderWidth / 2, -borderWidth / 2);
    bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    invalidateSelf();
  }

  @Override
  protected void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
    updateRects();
  }

  @Override
  public void draw(Canvas canvas)
  {
    // The border color is read from the current state on every draw, which is why onStateChange
    // only has to report whether a redraw is needed.
    borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
    if (oval)
    {
      canvas.drawOval(drawableRect, bitmapPaint);
      if (borderWidth > 0)
        canvas.drawOval(borderRect, borderPaint);
    }
    else
    {
      canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
      if (borderWidth > 0)
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
    }
  }

  @Override
  public boolean isStateful()
  {
    return borderColor.isStateful();
  }

  @Override
  protected boolean onStateChange(int[] state)
  {
    return borderColor.isStateful();
  }

  @Override
  public int getIntrinsicWidth()
  {
    return bitmap.getWidth();
  }

  @Override
  public int getIntrinsicHeight()
  {
    return bitmap.getHeight();
  }

  @Override
  public int getOpacity()
  {
    // The result is always translucent, since rounded corners and an oval leave transparent
    // pixels.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha)
  {
    // Alpha and the color filter act on the bitmap paint only; the border keeps its own color.
    bitmapPaint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter cf)
  {
    bitmapPaint.setColorFilter(cf);
    invalidateSelf();
  }
}
