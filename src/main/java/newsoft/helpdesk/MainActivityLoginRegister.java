/*
 * Entry screen whose three buttons each start the login, registration or forgotten-password
 * activity and finish this one. It intercepts the Back key in dispatchKeyEvent and, instead of
 * leaving, builds an exit confirmation popup in code: a message row above a row of two buttons,
 * where the first finishes the activity and ends the process and the second only dismisses the
 * popup. All popup sizes come from one scale value derived from the screen density or from dp
 * values converted with applyDimension.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MainActivityLoginRegister extends Activity {
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_login_register);
        findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button finishes this screen after starting its target, so it is not left on
                // the back stack; MainActivityLogin's Back handler starts it again instead.
                final Intent homeintent = new Intent(MainActivityLoginRegister.this, MainActivityLogin.class);
                startActivity(homeintent);
                finish();
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent homeintent = new Intent(MainActivityLoginRegister.this, MainActivityRegister.class);
                startActivity(homeintent);
                finish();
            }
        });
        findViewById(R.id.btnForgetPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent homeintent = new Intent(MainActivityLoginRegister.this, MainActivityForgetPass.class);
                startActivity(homeintent);
                finish();
            }
        });
    }
    // Back key shows an exit confirmation popup; all other keys go to the default dispatch
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int action = e.getAction();
        int keyCode = e.getKeyCode();
        // Only the release of back reacts. The popup takes focus, so a back press while it shows
        // closes it instead of stacking another.
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // Density plus 0.5, used as a multiplier for the size numbers below: at density 2.0
            // the scale is 2.5, so the popup becomes 150*2.5 = 375 px wide and 90*2.5 = 225 px
            // tall.
            final float scale = getBaseContext().getResources().getDisplayMetrics().density +0.5f;
            PopupWindow pw = new PopupWindow(getBaseContext());

            LinearLayout linearBack = new LinearLayout( getBaseContext());
            // Side margins are 10*scale and the bottom 7*scale, e.g. 25 px and 17 px at scale 2.5
            // after the int cast truncates 17.5.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
            lp.setMargins((int) (10 * scale), (int) (0 * scale), (int) (10 * scale), (int) (7 * scale));
            // Replaces the 100*scale height given in the constructor with 65 dp, which is 130 px
            // at density 2.0.
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
            linearBack.setLayoutParams(lp);
            linearBack.setBackgroundColor(getResources().getColor(R.color.fragment_background));
            linearBack.setOrientation(LinearLayout.VERTICAL);

            LinearLayout linearTop = new LinearLayout(getBaseContext());
            LinearLayout.LayoutParams lpTopLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
            // A 7 dp top margin converted with applyDimension, shared by the message row and the
            // button row.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getBaseContext().getResources().getDisplayMetrics());
            lpTopLayout.setMargins((int) (0 * scale), margin, (int) (0 * scale), (int) (0 * scale));
            lpTopLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpTopLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            linearTop.setLayoutParams(lpTopLayout);
            linearTop.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView1 = new TextView(getBaseContext());
            // The constructor height is replaced by WRAP_CONTENT below, and CENTER gravity centers
            // the message inside its horizontal row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (100 * scale));
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            textView1.setText("آیا شما می خواهید از برنامه خارج شوید؟");
            layoutParams.setMargins((int) (2 * scale), (int) (2 * scale), (int) (2 * scale), (int) (4 * scale));
            textView1.setLayoutParams(layoutParams);
            textView1.setTextColor(getResources().getColor(R.color.front_card_text));
            // getDimension already returns pixels scaled for the screen, so COMPLEX_UNIT_PX keeps
            // the size from being scaled a second time.
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form));

            linearTop.addView(textView1);
            linearBack.addView(linearTop);

            LinearLayout linearBottom = new LinearLayout(getBaseContext());
            LinearLayout.LayoutParams lpBottomLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
            lpBottomLayout.setMargins((int) (0 * scale), margin, (int) (0 * scale), (int) (0 * scale));
            lpBottomLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearBottom.setLayoutParams(lpTopLayout);
            linearBottom.setOrientation(LinearLayout.HORIZONTAL);
            // Button row layout: spacers weighted 0.4, 0.2 and 0.4 with zero width share the
            // leftover width, centering the two fixed buttons with a gap between them.
            View v = new View(getBaseContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (1 * scale), (int) (100 * scale));
            layoutParams2.height = (int) (0 * scale);
            layoutParams2.width = (int) (0 * scale);
            layoutParams2.weight = 0.4f;
            v.setLayoutParams(layoutParams2);
            linearBottom.addView(v);
            LinearLayout linearSelect = new LinearLayout(getBaseContext());
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
            // Fixed 80x45 dp button, which is 160x90 px at density 2.0.
            layoutParams3.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            layoutParams3.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            layoutParams3.gravity = Gravity.CENTER;
            linearSelect.setLayoutParams(layoutParams3);
            linearSelect.setOrientation(LinearLayout.VERTICAL);
            // Clickable so the whole box, not just its text, receives the tap; the drawable gives
            // its button look.
            linearSelect.setClickable(true);
            linearSelect.setBackgroundResource(R.drawable.nice_button);
            TextView textViewSelect = new TextView(getBaseContext());
            LinearLayout.LayoutParams lpTextSelect = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTextSelect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpTextSelect.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpTextSelect.gravity = Gravity.CENTER_HORIZONTAL;
            textViewSelect.setText("بلی");
            lpTextSelect.setMargins((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
            textViewSelect.setLayoutParams(lpTextSelect);
            textViewSelect.setTextColor(getResources().getColor(R.color.front_card_text));
            textViewSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_confirm));
            linearSelect.addView(textViewSelect);
            linearBottom.addView(linearSelect);

            // finish() followed by System.exit(0) ends the whole process, not just this activity.
            linearSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    System.exit(0);
                }
            });

            // Middle spacer with half the weight of the outer ones, forming the gap between the
            // two buttons.
            View v2 = new View(getBaseContext());
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (1 * scale), (int) (100 * scale));
            layoutParams5.height = (int) (0 * scale);
            layoutParams5.width = (int) (0 * scale);
            layoutParams5.weight = 0.2f;
            v2.setLayoutParams(layoutParams5);
            linearBottom.addView(v2);
            // Second button, built the same way as the first but with its own layout params and
            // label.
            LinearLayout linearSelect2 = new LinearLayout(getBaseContext());
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
            layoutParams6.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            layoutParams6.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            layoutParams6.gravity = Gravity.CENTER;
            linearSelect2.setLayoutParams(layoutParams6);
            linearSelect2.setOrientation(LinearLayout.VERTICAL);
            linearSelect2.setClickable(true);
            linearSelect2.setBackgroundResource(R.drawable.nice_button);
            TextView textViewSelect2 = new TextView(getBaseContext());
            LinearLayout.LayoutParams lpTextSelect2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTextSelect2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpTextSelect2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpTextSelect2.gravity = Gravity.CENTER_HORIZONTAL;
            textViewSelect2.setText("خیر");
            lpTextSelect2.setMargins((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
            textViewSelect2.setLayoutParams(lpTextSelect2);
            textViewSelect2.setTextColor(getResources().getColor(R.color.front_card_text));
            textViewSelect2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_confirm));
            linearSelect2.addView(textViewSelect2);
            linearBottom.addView(linearSelect2);

            // Only closes the popup and leaves the activity as it was; pw is captured by the
            // anonymous listener because it is never reassigned.
            linearSelect2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            // Last spacer, matching the first one's 0.4 weight so the pair stays centered.
            View v3 = new View(getBaseContext());
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (0 * scale), (int) (100 * scale));
            layoutParams4.height = (int) (0 * scale);
            layoutParams4.width = (int) (0 * scale);
            layoutParams4.weight = 0.4f;
            v3.setLayoutParams(layoutParams4);
            linearBottom.addView(v3);
            linearBack.addView(linearBottom);
            pw.setContentView(linearBack);
            // The popup's own size wins over its content's requested sizes, so content taller than
            // 90*scale is clipped.
            pw.setWidth((int) (150 * scale));
            pw.setHeight((int) (90 * scale));
            // The anchor must be the mainHome view of this layout.
            pw.setFocusable(true);
            // The anchor view only supplies the window to attach to; the popup is centered on the
            // screen with zero offset.
            pw.showAtLocation((View)findViewById(R.id.mainHome), Gravity.CENTER, 0, 0);
            // Applies the popup's current settings to the window that is now showing.
            pw.update();
            // Consuming the release of back stops the default handling, which would otherwise
            // finish the activity.
            return true;
        }
        // Every other key, and the press-down half of back, goes to the default dispatch.
        return super.dispatchKeyEvent(e);

    }

}
