/*
 * Builds an alert dialog entirely in code, with a vertical stack for its content: a list area that
 * callers fill through addItem, a hidden check row, and a row holding a hidden cancel button and a
 * visible confirm button. The constructor creates every view, fetches the ones it keeps by numeric
 * id and wires their click handlers. onCreate later installs the finished tree as the content
 * view. The check state lives both in the checked field and in the row's selected flag, and
 * setChecked is the one place that updates them together with the icons. Subclasses reach the
 * package-visible buttons and row after this constructor has run, to relabel, show or rewire them.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

public class TipDialog extends AlertDialog {
    protected Context context;
    private LinearLayout rootLayout;
    TextView checkBoxText;
    protected LinearLayout listLayout;
    View checkBox;
    private View checkedIcon;
    private View uncheckedIcon;
    /**
     * Mirrors the check row's selected flag; only setChecked writes it, and isChecked reads it.
     */
    private boolean checked = false;
    Button cancelButton;
    Button confirmButton;
    /**
     * Cleared by the confirm handlers just before dismiss is called; the cancel handler leaves it
     * untouched.
     */
    boolean dismissEnabled = true;
    /**
     * onCreate uses a positive value as the size in pixels and treats zero or less as the default
     * for that axis.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Builds the whole view tree up front so that addItem and subclass constructors can work on it
     * before the dialog is shown; rootLayout is attached to the window only in onCreate.
     */
    public TipDialog(Context context) {
    	super(context);
        this.context = context;
        DrawableLoader.getInstance(this.context);
        
        this.rootLayout = new LinearLayout(this.context);
        this.rootLayout.setClickable(false);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentLayoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // dpToPx turns density-independent values into pixels, so margins scale with screen
        // density; at density 2.0, 22.6 dp becomes about 45 px.
        contentLayoutParms.leftMargin = CommonUtils.scaleByDensity(context, 22.6f);
        contentLayoutParms.rightMargin = CommonUtils.scaleByDensity(context, 22.6f);
        contentLayout.setLayoutParams(contentLayoutParms);
        DrawableLoader.setViewBackground(contentLayout, -1073741796);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(contentLayout);
        
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setId(10000042);
        LinearLayout.LayoutParams listLayoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1, the list takes the height left over by the check row and the button row.
        listLayoutParms.weight = 1.0f;
        listLayoutParms.leftMargin = CommonUtils.scaleByDensity(context, 5.0f);
        listLayoutParms.rightMargin = CommonUtils.scaleByDensity(context, 5.0f);
        listLayout.setLayoutParams(listLayoutParms);
        listLayout.setGravity(Gravity.CENTER);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listLayout);
        
        LinearLayout checkBox = new LinearLayout(context);
        checkBox.setId(10000043);
        LinearLayout.LayoutParams checkBoxLayoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxLayoutParms.bottomMargin = CommonUtils.scaleByDensity(context, 15f);
        checkBoxLayoutParms.leftMargin = CommonUtils.scaleByDensity(context, 10f);
        checkBoxLayoutParms.rightMargin = CommonUtils.scaleByDensity(context, 10f);
        checkBox.setLayoutParams(checkBoxLayoutParms);
        checkBox.setGravity(Gravity.CENTER);
        contentLayout.addView(checkBox);
        
        // Both icons share one FrameLayout, so they occupy the same spot; setChecked makes exactly
        // one of them visible.
        FrameLayout fLayout = new FrameLayout(context);
        LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBox.addView(fLayout, llp);
        ImageView checkedIcon = new ImageView(context);
        checkedIcon.setId(10000044);
        FrameLayout.LayoutParams checkedIconParams = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 20f ), CommonUtils.scaleByDensity(context, 16.3f));
        checkedIcon.setLayoutParams(checkedIconParams);
        checkedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        DrawableLoader.setViewBackground(checkedIcon, 1073741851);
        fLayout.addView(checkedIcon);
        
        View uncheckedIcon = new ImageView(context);
        uncheckedIcon.setId(10000045);
        FrameLayout.LayoutParams uncheckedIconParams = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 20f ), CommonUtils.scaleByDensity(context, 16.3f));
        uncheckedIcon.setLayoutParams(uncheckedIconParams);
        ((ImageView)uncheckedIcon).setScaleType(ImageView.ScaleType.FIT_XY);
        DrawableLoader.setViewBackground(uncheckedIcon, 1073741850);
        uncheckedIcon.setVisibility(View.GONE);
        fLayout.addView(uncheckedIcon);
        
        TextView tv = new TextView(context);
        tv.setId(10000046);
        LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvp);
        tv.setText("我知道了");
        tv.setTextColor(Color.parseColor("#ff000000"));
        // COMPLEX_UNIT_DIP makes the TextSizes values dp, so text size follows density but not the
        // user's font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.HINT_TEXT_SIZE);
        checkBox.addView(tv);
        
        LinearLayout lbuttonBox = new LinearLayout(context);
        LinearLayout.LayoutParams lbuttonBoxParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lbuttonBoxParms.bottomMargin = CommonUtils.scaleByDensity(context, 15.3f);
        lbuttonBox.setLayoutParams(lbuttonBoxParms);
        lbuttonBox.setGravity(Gravity.CENTER);
        contentLayout.addView(lbuttonBox);
        
        Button bt = new Button(context);
        bt.setId(10000047);
        LinearLayout.LayoutParams btp = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 102.3f), CommonUtils.scaleByDensity(context, 33.0f));
        btp.leftMargin = CommonUtils.scaleByDensity(context, 10);
        btp.rightMargin = CommonUtils.scaleByDensity(context, 10);
        bt.setLayoutParams(btp);
        DrawableLoader.setViewDrawableSelector(bt, -1073741804, -1073741803, -1073741805);
        bt.setText("取消");
        bt.setTextColor(Color.parseColor("#666666"));
        // Cancel starts hidden, which leaves confirm alone in the centered row unless a subclass
        // shows it.
        bt.setVisibility(View.GONE);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
        lbuttonBox.addView(bt);
        
        Button bt2 = new Button(context);
        bt2.setId(10000048);
        LinearLayout.LayoutParams bt2p = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 102.3f), CommonUtils.scaleByDensity(context, 33.0f));
        bt2p.leftMargin = CommonUtils.scaleByDensity(context, 10);
        bt2p.rightMargin = CommonUtils.scaleByDensity(context, 10);
        bt2.setLayoutParams(bt2p);
        DrawableLoader.setViewDrawableSelector(bt2, -1073741802, -1073741801, -1073741805);
        bt2.setGravity(Gravity.CENTER);
        bt2.setText("确定");
        bt2.setTextColor(Color.parseColor("#fff00000"));
        bt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
        lbuttonBox.addView(bt2);
        
        
        // The views are fetched back by the ids assigned above, and these lookups depend on the
        // ids being unique within rootLayout; findViewById returns the first match it finds.
        this.listLayout = (LinearLayout) this.rootLayout.findViewById(10000042);
        this.checkBox = this.rootLayout.findViewById(10000043);
        this.checkBoxText = (TextView) this.rootLayout.findViewById(10000046);
        // The icons are searched for inside the check row, because that is where they were added.
        this.checkedIcon = this.checkBox.findViewById(10000044);
        this.uncheckedIcon = this.checkBox.findViewById(10000045);
        this.cancelButton = (Button) this.rootLayout.findViewById(10000047);
        // The check row is hidden by default, so a subclass has to make it visible before a user
        // can change the checked state.
        this.checkBox.setVisibility(View.GONE);
        this.setChecked(false);
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Toggles from the row's selected flag rather than from the checked field; the two
                // stay equal because setChecked writes both.
                TipDialog.this.setChecked(!TipDialog.this.checkBox.isSelected());
            }
        });
        // Cancel only closes the dialog; the isShowing guard skips dismiss when the dialog is not
        // on screen.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (TipDialog.this.isShowing()) {
                    TipDialog.this.dismiss();
                }
            }
        });
        this.confirmButton = (Button) this.rootLayout.findViewById(10000048);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The flag is cleared before dismiss is called; a subclass that replaces this
                // listener has to repeat the step itself.
                TipDialog.this.dismissEnabled = false;
                if (TipDialog.this.isShowing()) {
                    TipDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Appends one section to listLayout: a header row with an icon and a title, then a divider,
     * then the body text inside a ScrollView so long text can scroll. A null title hides the title
     * and the divider, and a null text hides the body; with both null, a section with only its
     * margins is still added. Works before or after the dialog is shown, because the section goes
     * straight into listLayout.
     */
    public final void addItem(String title, CharSequence text) {
        Context context = this.context;
        DrawableLoader.getInstance(this.context);
        
        LinearLayout parentView = new LinearLayout(context);
        LinearLayout.LayoutParams pParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.setLayoutParams(pParms);
        parentView.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout parentsView = new LinearLayout(context);
        LinearLayout.LayoutParams psParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentsView.setLayoutParams(psParms);
        parentsView.setOrientation(LinearLayout.HORIZONTAL);
        parentView.addView(parentsView);
        
        ImageView icon = new ImageView(context);
        // These ids repeat in every section, so the lookups below go through parentView to reach
        // this section's own views.
        icon.setId(10000035);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 36f), CommonUtils.scaleByDensity(context, 36f));
        iconParam.rightMargin = CommonUtils.scaleByDensity(context, 8f);
        icon.setLayoutParams(iconParam);
        DrawableLoader.setImageViewDrawable(icon, 1073741854);
        parentsView.addView(icon);
        
        TextView title2 = new TextView(context);
        title2.setId(10000036);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.leftMargin = CommonUtils.scaleByDensity(context, 8f);
        titleParam.rightMargin = CommonUtils.scaleByDensity(context, 8f);
        titleParam.bottomMargin = CommonUtils.scaleByDensity(context, 11.3f);
        titleParam.topMargin = CommonUtils.scaleByDensity(context, 15.3f);
        // Weight 1 lets the title fill the width of the row that the icon leaves.
        titleParam.weight = 1.0f;
        title2.setGravity(Gravity.CENTER_VERTICAL);
        title2.setLayoutParams(titleParam);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.TEXT_SIZE_TITLE);
        title2.setTextColor(Color.parseColor("#ff7f16"));
        title2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title2.setIncludeFontPadding(false);
        title2.setLineSpacing(0.0f, 1.0f);
        parentsView.addView(title2);
        
        View divider = new View(context);
        divider.setId(10000037);
        divider.setBackgroundColor(Color.parseColor("#ffb273"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 2f));
        dividerParams.gravity = Gravity.CENTER_HORIZONTAL;
        divider.setLayoutParams(dividerParams);
        parentView.addView(divider);
        
        ScrollView sv = new ScrollView(context);
        LinearLayout.LayoutParams svParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        svParam.topMargin = CommonUtils.scaleByDensity(context, 14f);
        svParam.leftMargin = CommonUtils.scaleByDensity(context, 8f);
        svParam.rightMargin = CommonUtils.scaleByDensity(context, 8f);
        svParam.bottomMargin = CommonUtils.scaleByDensity(context, 21.3f);
        sv.setLayoutParams(svParam);
        // Removes the fade shadow at the top and bottom edges of the scroll area.
        sv.setFadingEdgeLength(0);
        parentView.addView(sv);
        
        LinearLayout svLayout = new LinearLayout(context);
        svLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams svLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sv.addView(svLayout, svLayoutParam);
        
        TextView text2 = new TextView(context);
        text2.setId(10000038);
        LinearLayout.LayoutParams text2Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(text2Param);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
        text2.setTextColor(Color.parseColor("#ff000000"));
        // Adds 3 dp of extra space between lines, converted to pixels, and leaves the line-height
        // multiplier at 1.
        text2.setLineSpacing(CommonUtils.scaleByDensity(context, 3.0f), 1.0f);
        text2.setIncludeFontPadding(false);
        text2.setGravity(Gravity.TOP);
        svLayout.addView(text2);
        
        ImageView imageView = (ImageView) parentView.findViewById(10000035);
        // The icon is always hidden here, so the divider check below depends on the title alone.
        imageView.setVisibility(View.GONE);
        TextView textView = (TextView) parentView.findViewById(10000036);
        
        if (title != null) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // The divider is only shown when the icon or the title is visible
        View view = parentView.findViewById(10000037);
        if (imageView.getVisibility() == View.GONE && textView.getVisibility() == View.GONE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        
        TextView textView2 = (TextView) parentView.findViewById(10000038);
        if (text != null) {
            textView2.setText(text);
            textView2.setVisibility(View.VISIBLE);
        } else {
            textView2.setVisibility(View.GONE);
        }
        // Each section asks to match listLayout in width and to wrap its content in height, and
        // listLayout stacks the sections vertically.
        this.listLayout.addView(parentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: width 0 and height 0 give a content view that is MATCH_PARENT wide and
        // WRAP_CONTENT high, while a width of 600 gives one that is 600 px wide.
        setContentView(this.rootLayout, new ViewGroup.LayoutParams(this.width > 0 ? this.width : -1, this.height > 0 ? this.height : -2));
    }

    /**
     * Keeps the checked field, the row's selected flag and the two icons consistent; passing the
     * current value simply applies the same state again.
     */
    final void setChecked(boolean checked) {
        this.checked = checked;
        this.checkBox.setSelected(checked);
        if (checked) {
        	this.checkedIcon.setVisibility(View.VISIBLE);
            this.uncheckedIcon.setVisibility(View.GONE);
        } else {
        	this.uncheckedIcon.setVisibility(View.VISIBLE);
            this.checkedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the last value passed to setChecked, or false if it was never called.
     */
    public final boolean isChecked() {
        return this.checked;
    }
    
    /**
     * Lets subclasses run code when a button is pressed; nothing in this class calls it.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }
}
