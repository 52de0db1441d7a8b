/*
 * Empty activity class used only as a marker; ViewBinder treats it as meaning no click target.
 */
package km.hongsite.com.member;

import android.app.Activity;

class VoidActivity extends Activity {
    // 空Activity，用于注解默认值
}
