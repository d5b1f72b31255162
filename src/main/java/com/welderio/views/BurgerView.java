/*
 * A toolbar control that shows either a burger icon or a back icon, both tinted with the same gray
 * color. Callers attach a click listener to each icon and switch between them with
 * setBurgerVisible and setBackVisible; init runs in both constructors, so the icon fields are set
 * before any setter can use them.
 */
package com.welderio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welderio.R;

public class BurgerView extends FrameLayout {
    private ImageView ivBurger;
    private ImageView ivBack;

    public BurgerView(Context context) {
        super(context, null);
        init();
    }

    public BurgerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // The layout is inflated without being attached, so it takes this view's layout params,
        // and is then added once by addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.burger_view, this, false);
        addView(view);
        ivBurger = view.findViewById(R.id.ivBurger);
        ivBurger.setColorFilter(getContext().getResources().getColor(R.color.gray_images));
        ivBack = view.findViewById(R.id.ivBack);
        ivBack.setColorFilter(getContext().getResources().getColor(R.color.gray_images));
    }

    public void setOnBurgerViewClickListener(OnClickListener listener) {
        ivBurger.setOnClickListener(listener);
    }

    public void setOnBackViewClickListener(OnClickListener listener) {
        // Registering a back listener also resets the control to the burger state, so the back
        // icon stays hidden until setBackVisible is called.
        setBurgerVisible();
        ivBack.setOnClickListener(listener);
    }

    public void setBurgerVisible() {
        ivBack.setVisibility(GONE);
        ivBurger.setVisibility(VISIBLE);
    }

    public void setBackVisible() {
        ivBurger.setVisibility(GONE);
        ivBack.setVisibility(VISIBLE);
    }
}
