/*
 * STAND-IN for the FancyButton view (mehdi.sakout.fancybuttons), which no package registry serves:
 * a clickable text view with a background colour and a second colour shown while it is pressed.
 * Only the members the app calls.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FancyButton extends TextView {
  private int backgroundColor = Color.parseColor("#3f51b5");
  private int focusBackgroundColor = Color.parseColor("#283593");

  public FancyButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setGravity(Gravity.CENTER);
    setClickable(true);
    setTextColor(Color.WHITE);
    applyColors();
  }

  @Override public void setBackgroundColor(int color) {
    backgroundColor = color;
    applyColors();
  }

  public void setFocusBackgroundColor(int color) {
    focusBackgroundColor = color;
    applyColors();
  }

  private void applyColors() {
    StateListDrawable background = new StateListDrawable();
    background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(focusBackgroundColor));
    background.addState(new int[0], new ColorDrawable(backgroundColor));
    setBackground(background);
  }
}
