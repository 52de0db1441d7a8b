package km.hongsite.com.member;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A menu row on the home screen: shows its label (android:text) and, when an itemClickListener is
 * set, hands that label back on a click. ViewBinder binds the fields of this type.
 */
public class ItemView extends TextView {

    public interface itemClickListener {
        void itemClick(String info);
    }

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClickListener(final itemClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(getText().toString());
            }
        });
    }
}
