package com.zennora.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.library.utils.BitmapUtils;
import com.zennora.sheday.R;

import java.io.IOException;

/**
 * A preference row with an arrow at its right end. A right icon (such as a check mark) takes the
 * arrow's place while it is set; a name can be shown before it, and a picture file as the row's
 * icon.
 */
public class RightArrowPreference extends Preference {

    /**
     * 0 means no right icon; the arrow shows instead.
     */
    private int rightIconRes;

    private String nameText;

    public RightArrowPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must hold pref_name, pref_right_icon and pref_arrow, which onBindView looks
        // up.
        setLayoutResource(R.layout.preference_right_arrow);
    }

    public void setRightIcon(int drawableRes) {
        rightIconRes = drawableRes;
        // notifyChanged makes the list bind the row again, so the change shows.
        notifyChanged();
    }

    public void clearRightIcon() {
        // 0 hides the right icon and brings back the arrow.
        setRightIcon(0);
    }

    public void setNameText(String name) {
        nameText = name;
        notifyChanged();
    }

    /**
     * Shows the picture in the file as the row's icon; a file that can't be read keeps the icon.
     */
    public void setImagePath(String filePath) {
        try {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath, 160);
            if (bitmap != null) {
                // setIcon updates the row itself, so no notifyChanged is needed here.
                setIcon(new BitmapDrawable(getContext().getResources(), bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.pref_name)).setText(nameText);
        ImageView rightIcon = (ImageView) view.findViewById(R.id.pref_right_icon);
        // Resource 0 clears the image.
        rightIcon.setImageResource(rightIconRes);
        // Exactly one of the right icon and the arrow is visible, chosen by rightIconRes.
        rightIcon.setVisibility(rightIconRes != 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pref_arrow).setVisibility(rightIconRes != 0 ? View.GONE : View.VISIBLE);
    }
}
