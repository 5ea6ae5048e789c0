/*
 * A horizontal settings bar for on-screen comment text that lets the user choose color, text size,
 * scroll speed and position. Each choice is stored as an index through SharedPreference_Manager
 * and, when a listener is set, also passed on as the value at that index in the matching Barrage
 * array. initView inflates the layout, restores every icon and the color selection from the stored
 * indices, and wires the click handlers. The color button and the arrow both toggle an expanded
 * state that slides the text layout, color button, color list and arrow together and adds or
 * removes color items. slideIn and slideOut move the whole view horizontally and set its
 * visibility.
 */
package com.jalvebex.video.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.ViewHolder;
import com.jalvebex.video.widget.AnimationHorizontalListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.Locale;

/**
 * Class描述： 弹幕设置的View
 */

public class KasBarrageSettingView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener {

    private ImageView colorButton; // 设置弹幕颜色的键值
    private ImageView arrowView; // 隐藏或显示弹幕设置的键值
    private LinearLayout textLayout; // 弹幕颜色设置包括图标和颜色列表

    /**
     * Flipped in toggleTextLayout as soon as the animation starts, not when it ends, so it already
     * holds the new state while the slide is still running.
     */
    private boolean expanded = false;// 列表的弹出状态（FALSE表示处于收缩状态TRUE为正常展开对天）
    private AnimationHorizontalListView colorList = null; // 简单的横向列表显示颜色设置
    private BarrageColorAdapter colorAdapter = null;// 简单的横向列表adapter
    private Context context = null;
    /**
     * Stays false until setGravityEnabled(true) is called; while false, the position button only
     * shows a toast and never changes the stored position.
     */
    private boolean gravityEnabled = false;// 是否允许切换弹幕位置
    /**
     * May stay null; every save method checks it before calling, so preferences are still written
     * when nobody listens.
     */
    private BarrageSettingPop.IBarrageSettingChangedListener changeListener = null;// BarrageSettingPop.java内部接口变量

    public KasBarrageSettingView(Context context) {
        super(context);
        initView(context);
    }

    public KasBarrageSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     *设置IBarrageSettingChangedListener，相应按钮（<><><>）的状态变化
     * BarrageSettingPop.IBarrageSettingChangedListener listener -- 相应按钮的状态变化
     */
    public void setChangeListener(BarrageSettingPop.IBarrageSettingChangedListener listener) {
        this.changeListener = listener;
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.kas_barrage_setting_layout, this);
        //初始化颜色adapter
        colorList = (AnimationHorizontalListView) findViewById(R.id.horizon_listView);
        colorAdapter = new BarrageColorAdapter(context);
        colorList.bindAdapter(colorAdapter);
        // The adapter's item count starts at 0, so restoring the selection here only marks which
        // item will be highlighted once toggleTextLayout adds items.
        colorAdapter.setSelectedIndex(getColorIndex());
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the item that is already selected does nothing, so the preference is not
                // rewritten and the listener is not notified again.
                if (position != colorAdapter.getSelectedIndex()) {
                    colorAdapter.setSelectedIndex(position);
                    // The drawable name uses the one-based position, so position 2 resolves
                    // "barrage_setting_color_03_n"; the button shows the unpressed variant of the
                    // chosen color.
                    colorButton.setImageResource(getResources().getIdentifier(
                            String.format(Locale.US, "barrage_setting_color_%02d_n", (position + 1)),
                            "drawable", KasBarrageSettingView.this.context.getPackageName()));
                    // Stores the list position itself as the color index and forwards
                    // Barrage.colors at that position.
                    saveColorIndex(position);
                }
            }
        });

        textLayout = (LinearLayout) findViewById(R.id.ll_barrage_text_layout);
        colorButton = (ImageView) findViewById(R.id.barrage_setting_color);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextLayout();
            }
        });
        // Same naming rule as the item click, driven by the stored index: a stored 0 gives
        // "barrage_setting_color_01_n".
        colorButton.setImageResource(getResources().getIdentifier(
                String.format(Locale.US, "barrage_setting_color_%02d_n", (getColorIndex() + 1)),
                "drawable", this.context.getPackageName()));
        //初始化字体大小
        final ImageView textSize = (ImageView) findViewById(R.id.iv_barrage_text_size);
        textSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleTextSize((ImageView)v);
            }
        });
        // Stored indices 0 to 2 choose a selector; any other value leaves whatever image the
        // layout file set.
        updateTextSizeIcon(getTextSizeIndex(), textSize);
        //初始化箭头（<><><>）
        arrowView = (ImageView) findViewById(R.id.barrage_arrow);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextLayout();
            }
        });
        //初始化字体速度
        final ImageView speed = (ImageView) findViewById(R.id.iv_barrage_text_speed);
        speed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleSpeed((ImageView) v);
            }
        });
        updateSpeedIcon(getSpeedIndex(), speed);
        //初始化弹幕位置，未开放时按登录状态提示
        final ImageView gravity = (ImageView) findViewById(R.id.iv_barrage_text_gravity);
        gravity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When position changes are disabled, the toast depends on login state: a
                // logged-out user gets the joining message, a logged-in user gets the level
                // message, and a null LoginManager shows nothing.
                if (gravityEnabled) {
                    cycleGravity((ImageView)v);
                } else {
                    LoginManager lm = LoginManager.getInstance();
                    if (lm != null) {
                        if (!lm.isLoggedIn()) {
                            Toast.makeText(KasBarrageSettingView.this.context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(KasBarrageSettingView.this.context, R.string.str_level_too_low, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        updateGravityIcon(getGravityIndex(), gravity);
    }

    public void setGravityEnabled(boolean enabled) {
        this.gravityEnabled = enabled;
    }

    // 横向列表扩展开&关闭
    private void toggleTextLayout() {
        // A fresh AnimatorSet is built on every toggle; animateTextLayout fills it and starts it.
        AnimatorSet as = new AnimatorSet();
        if (expanded) {
            // Collapsing targets a translation of +width with the arrow rotating to -180;
            // expanding targets -width and +180, after resizing the list.
            animateTextLayout(as, textLayout.getWidth(), -180);
            hideColorItems();
        } else {
            // expand it here, need to specify the size of color list
            resizeColorList();
            animateTextLayout(as, -textLayout.getWidth(), 180);
            showColorItems();
        }
        expanded = !expanded;
    }

    private void resizeColorList() {
        ViewGroup.LayoutParams lps = colorList.getLayoutParams();
        // Width left for colors is the screen width minus the color button and
        // KasUtil.dipToPx(67.0F); for example a 1080 px screen, a 120 px button and 201 px from
        // dipToPx leave 759 px.
        int remainWidth = VideoBox.getScreenWidth() - colorButton.getWidth() - KasUtil.dipToPx(67.0F);
        lps.width = remainWidth;
        colorList.setLayoutParams(lps);
    }

    /**
     * toX and toA are end values, not deltas: each single-value ObjectAnimator runs from the
     * property's current value to that target. All five animators share the set's 300 ms linear
     * timing.
     */
    private void animateTextLayout(final AnimatorSet as, final int toX, final int toA) {
        ObjectAnimator textSliderA = ObjectAnimator.ofFloat(AnimatorProxy.wrap(textLayout), "translationX", toX);
        ObjectAnimator colorButtonSliderA = ObjectAnimator.ofFloat(AnimatorProxy.wrap(colorButton), "translationX", toX);
        ObjectAnimator colorListSliderA = ObjectAnimator.ofFloat(AnimatorProxy.wrap(colorList), "translationX", toX);
        ObjectAnimator indicatorA = ObjectAnimator.ofFloat(AnimatorProxy.wrap(arrowView), "rotation", toA);
        ObjectAnimator indicatorSlideA = ObjectAnimator.ofFloat(AnimatorProxy.wrap(arrowView), "translationX", toX);
        // Only these two animators report frames to onAnimationUpdate, which calls requestLayout
        // on every frame of the slide.
        textSliderA.addUpdateListener(this);
        colorButtonSliderA.addUpdateListener(this);
        as.setDuration(300);
        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the slide finishes, the translation target is also folded into the text
                // layout's margin and the arrow's resting rotation is fixed.
                applySlideOffset(toX, toA);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        as.setInterpolator(new LinearInterpolator());
        as.playTogether(textSliderA, colorButtonSliderA, colorListSliderA, indicatorA, indicatorSlideA);
        as.start();
    }

    /**
     * Adds toX to the text layout's left margin, so with an unchanged width an expand (-w)
     * followed by a collapse (+w) brings the margin back to its starting value.
     */
    private void applySlideOffset(final int toX, int toA) {
        textLayout.clearAnimation();
        ((LinearLayout.LayoutParams) textLayout.getLayoutParams()).leftMargin += toX;
        textLayout.setLayoutParams(textLayout.getLayoutParams());
        colorButton.clearAnimation();
        colorList.clearAnimation();
        arrowView.clearAnimation();
        // Negative targets are clamped to 0, so a collapse (-180) leaves the arrow at 0 while an
        // expand leaves it at 180.
        ViewHelper.setRotation(arrowView, toA <= 0 ? 0 : toA);
    }

    private void saveColorIndex(int index) {
        SharedPreference_Manager.getInstance().setBarrageTextColor(index);
        if (changeListener != null) {
            // index must be within Barrage.colors; it comes straight from the clicked list
            // position.
            changeListener.onColorChanged(Barrage.colors[index]);
        }
    }

    private int getColorIndex() {
        return SharedPreference_Manager.getInstance().getBarrageTextColor();
    }

    private void saveTextSize(int index, ImageView v) {
        SharedPreference_Manager.getInstance().setBarrageTextSize(index);
        if (changeListener != null) {
            changeListener.onTextSizeChanged(Barrage.textSizes[index]);
        }
        // Persists the index, notifies the listener with Barrage.textSizes at that index, then
        // swaps the icon, in that order.
        updateTextSizeIcon(index, v);
    }

    private void updateTextSizeIcon(int index, ImageView v) {
        switch (index) {
            case 0:
                v.setImageResource(R.drawable.barrage_setting_text_small_selector);
                break;
            case 1:
                v.setImageResource(R.drawable.barrage_setting_text_middle_selector);
                break;
            case 2:
                v.setImageResource(R.drawable.barrage_setting_text_big_selector);
                break;
        }
    }

    private void saveSpeed(int index, ImageView v) {
        SharedPreference_Manager.getInstance().setBarrageTextSpeed(index);
        if (changeListener != null) {
            changeListener.onDelayChanged(Barrage.speeds[index]);
        }
        // Icon is updated last, after the stored value and the listener both reflect the new
        // speed.
        updateSpeedIcon(index, v);
    }

    private void cycleSpeed(ImageView v) {
        if (v != null) {
            int index = getSpeedIndex(); index += 1;
            // Wraps around: with a three-entry Barrage.speeds, a stored 2 becomes 3, which exceeds
            // 2, so 0 is saved.
            saveSpeed(index > (Barrage.speeds.length - 1) ? 0 : index, v);
        }
    }

    private int getSpeedIndex() {
        return SharedPreference_Manager.getInstance().getBarrageTextSpeed();
    }

    private void updateSpeedIcon(int index, ImageView v) {
        switch (index) {
            case 0:
                v.setImageResource(R.drawable.barrage_setting_speed_slow_selector);
                break;
            case 1:
                v.setImageResource(R.drawable.barrage_setting_speed_quick_selector);
                break;
            case 2:
                v.setImageResource(R.drawable.barrage_setting_speed_super_quick_selector);
                break;
        }
    }

    private void saveGravity(int index, ImageView v) {
        SharedPreference_Manager.getInstance().setBarrageTextGravity(index);
        if (changeListener != null) {
            // Barrage.modes at the saved index is what the listener receives as the new mode.
            changeListener.onModeChanged(Barrage.modes[index]);
        }
        updateGravityIcon(index, v);
    }

    private void cycleGravity(ImageView v) {
        if (v != null) {
            int index = getGravityIndex(); index += 1;
            // Same wrap as speed, bounded by Barrage.modes.length, so the last position cycles
            // back to 0.
            saveGravity(index > (Barrage.modes.length - 1) ? 0 : index, v);
        }
    }

    private int getGravityIndex() {
        return SharedPreference_Manager.getInstance().getBarrageTextGravity();
    }

    private void updateGravityIcon(int index, ImageView v) {
        switch (index) {
            case 0:
                // Index 0 is top, 1 center, 2 bottom; other values keep the current image.
                v.setImageResource(R.drawable.barrage_setting_gravity_top_selector);
                break;
            case 1:
                v.setImageResource(R.drawable.barrage_setting_gravity_center_selector);
                break;
            case 2:
                v.setImageResource(R.drawable.barrage_setting_gravity_bottom_selector);
                break;
        }
    }

    private void cycleTextSize(ImageView v) {
        if (v != null) {
            int textSizeIndex = getTextSizeIndex(); textSizeIndex += 1;
            // Wraps with Barrage.textSizes.length; a stored index past the last entry also resets
            // to 0.
            saveTextSize(textSizeIndex > (Barrage.textSizes.length - 1) ? 0 : textSizeIndex, v);
        }
    }

    private int getTextSizeIndex() {
        return SharedPreference_Manager.getInstance().getBarrageTextSize();
    }

    //定义显示列表item
    private void showColorItems() {
        colorList.manipulateAdapter(new AnimationHorizontalListView.Manipulator<BarrageColorAdapter>() {
            @Override
            public void manipulate(BarrageColorAdapter toManipulate) {
                // Runs fifteen times, so the list count rises by 15 on each expand; hideColorItems
                // removes the same 15.
                for (int i = 1; i < 16; i++) {
                    toManipulate.incrementCount();
                }
            }
        });
    }

    //定义相应不显示列表item
    private void hideColorItems() {
        colorList.manipulateAdapter(new AnimationHorizontalListView.Manipulator<BarrageColorAdapter>() {
            @Override
            public void manipulate(BarrageColorAdapter toManipulate) {
                for (int i = 1; i < 16; i++) {
                    toManipulate.decrementCount();
                }
            }
        });
    }

    public void slideIn() {
        // A positive offset animates translationX from the full width back to 0, sliding the view
        // into place.
        animateSlideFrom(getWidth());
    }

    public void slideOut() {
        // animateSlideFrom turns -width into an animation from 0 to +width, moving the view right
        // by its width, then hides it.
        animateSlideFrom(-getWidth());
    }

    private void animateSlideFrom(final int offset) {
        ObjectAnimator animator;
        if (offset > 0) {
            animator = ObjectAnimator.ofFloat(this, "translationX", offset, 0);
        } else {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, -offset);
        }
        animator.setDuration(350);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visible at the start so that a sliding-in view is drawn from the first frame.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the slide-out case, which passes a negative offset, ends with the view
                // removed from layout.
                if (offset < 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     *
     * 颜色列表（R.id.horizon_listView）对应的adapter
     */
    private class BarrageColorAdapter extends BaseAdapter {

        private Context context;
        /**
         * itemCount starts at 0 and changes only through incrementCount and decrementCount;
         * selectedIndex holds the highlighted list position.
         */
        private int itemCount, selectedIndex;
        private LayoutInflater inflater = null;

        private BarrageColorAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void incrementCount() {
            itemCount++;
        }

        public void decrementCount() {
            itemCount--;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            // notifyDataSetChanged makes the list rebuild its items so the highlight moves; the
            // count methods do not call it, so count changes rely on the caller.
            this.notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, otherwise one is inflated without a parent. The selected
            // position gets the "_p" drawable and the rest "_n", for example position 0 selected
            // gives "barrage_setting_color_01_p".
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.barrage_setting_color_item, null);
            }
            ((ImageView) ViewHolder.findView(convertView, android.R.id.icon)).setImageResource(
                    getResources().getIdentifier(
                                                    String.format(Locale.US, selectedIndex == position ?
                                                    "barrage_setting_color_%02d_p" :
                                                    "barrage_setting_color_%02d_n", (position + 1)),
                                                    "drawable",
                                                    context.getPackageName()
                                                )
                                                    );
            return convertView;
        }
    }

    //重写onAnimationUpdate（）
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Called for each frame of the text layout and color button slides, asking for a new
        // layout pass while they move.
        requestLayout();
    }
}
