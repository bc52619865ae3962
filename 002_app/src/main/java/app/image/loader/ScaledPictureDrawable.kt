/*
 * A PictureDrawable that additionally stores a float width and height.
 */
package app.image.loader

import android.graphics.Picture
import android.graphics.drawable.PictureDrawable

class ScaledPictureDrawable(picture: Picture, val width: Float, val height: Float) : PictureDrawable(picture)
