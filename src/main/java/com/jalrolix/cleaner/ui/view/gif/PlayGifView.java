package com.jalrolix.cleaner.ui.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource once through android.graphics.Movie, then holds its last frame. The frame
 * is scaled to fit the view and centred in it.
 */
public class PlayGifView extends View {

  /** The decoded GIF, or null before setImageResource or when decoding failed. */
  public Movie movie;
  private long movieStart;

  public PlayGifView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Movie draws only on a software canvas.
    setLayerType(LAYER_TYPE_SOFTWARE, null);
  }

  /** Decodes the GIF resource (a raw or drawable .gif) and plays it from its start. */
  public void setImageResource(int resId) {
    InputStream in = getResources().openRawResource(resId);
    movie = Movie.decodeStream(in);
    try {
      in.close();
    } catch (IOException ignored) {
    }
    movieStart = 0;
    requestLayout();
    invalidate();
  }

  public int getViewHeight() {
    return getHeight();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (movie == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
        resolveSize(movie.height(), heightMeasureSpec));
  }

  @Override protected void onDraw(Canvas canvas) {
    if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
      return;
    }
    long now = SystemClock.uptimeMillis();
    if (movieStart == 0) {
      movieStart = now;
    }
    int duration = movie.duration();
    int time = (int) Math.min(now - movieStart, duration);
    movie.setTime(time);
    float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
    int saved = canvas.save();
    canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
    canvas.scale(scale, scale);
    movie.draw(canvas, 0, 0);
    canvas.restoreToCount(saved);
    // Redraws until the last frame is shown.
    if (time < duration) {
      invalidate();
    }
  }
}
