/*
 * Holds one shared instance of each generated R resource class, so resource IDs can be reached
 * through fields such as Res.id or Res.string.
 */
package com.elvanix.patient;

public class Res {

  public Res() {
  }

  public static final R.anim anim = new R.anim();
  public static final R.color color = new R.color();
  public static final R.drawable drawable = new R.drawable();
  public static final R.id id = new R.id();
  public static final R.layout layout = new R.layout();
  public static final R.raw raw = new R.raw();
  public static final R.string string = new R.string();
  public static final R.style style = new R.style();
}
