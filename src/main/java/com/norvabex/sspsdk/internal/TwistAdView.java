/*
 * Ad view built around a twist interaction view. setup() inflates the layout, binds the twist,
 * title and subtitle views and applies the icon, and the animation overrides start or stop the
 * twist view.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.LayoutInflater;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.interaction.QyTwistView;

/**
 * Twist Ad View.
 *
 * 扭一扭广告View
 */
public class TwistAdView extends AdViewBase {

    public QyTwistView twistView;

    /**
     * Neither constructor binds any views. setup() must run before startAnimation() or
     * stopAnimation(), since both use twistView.
     */
    public TwistAdView(Context context, int iconRes) {
        super(context);
    }

    public TwistAdView(Context context) {
        super(context);
    }

    public void setup(int iconRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.s, this, true);

        twistView = this.findViewById(R.id.z1);
        contentView = twistView;

        twistView.b(iconRes);

        titleView = this.findViewById(R.id.B1);
        subtitleView = this.findViewById(R.id.A1);
    }

    @Override
    public final void startAnimation() {
        //启动动画
        twistView.a();

        // The completion listener is attached after the animation has started.
        twistView.e(new TwistCompleteListener(this));

    }

    @Override
    public final void stopAnimation() {
        twistView.b();
    }

}
