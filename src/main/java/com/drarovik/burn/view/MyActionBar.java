/*
 * Builds a custom title bar from a layout with a title text and, on each side, a text button and
 * an image view, of which only one is shown. The two-argument constructor reads the title, colours
 * and side content from XML attributes into fields. initView then inflates the layout, applies
 * those fields and routes clicks on all four side views to onClick. onClick hands each click to
 * one MyActionBar.OnClickListener. Setters change the title, the right-hand text and child
 * visibility afterwards.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.burn.R;

/**
 * 自定义标题栏
 */
public class MyActionBar extends RelativeLayout implements View.OnClickListener{

    /**
     * No attributes are read here, so initView runs on field defaults: a null title, colour 0 for
     * text and background, and the image branch on both sides with resource 0.
     */
    public MyActionBar(Context context) {
        super(context);
        initView(context);
    }

    private View mInflate;
    private TextView mTvTile;
    private View mRl;
    private Button mTvBackLeft;
    private ImageView mIvBackLeft;
    /**
     * Only used inside the two-argument constructor and recycled before initView runs.
     */
    private TypedArray mTypedArray;
    private String mTitleString;
    private int mRlColor;
    private int mTitleColor;
    private int mLeftResourceId;
    private String mLeftStrin;
    private int mRightResourceId;
    private String mRightStrin;
    private Button mTvBackRight;
    private ImageView mIvBackRight;

    /**
     * The colours fall back to colorPrimary and white. Every field must be set before initView,
     * which applies them.
     */
    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.navigation);
        mTitleString = mTypedArray.getString(R.styleable.navigation_textTitle);
        mRlColor = mTypedArray.getColor(R.styleable.navigation_rlColor, ContextCompat.getColor(context, R.color.colorPrimary));
        mTitleColor = mTypedArray.getColor(R.styleable.navigation_titleColor, ContextCompat.getColor(context, R.color.white));
        mLeftResourceId = mTypedArray.getResourceId(R.styleable.navigation_leftView, 0);
        // leftView is read twice: a reference gives a non-zero resource id, while a literal string
        // gives id 0 and non-empty text, which selects the text button below.
        mLeftStrin = mTypedArray.getString(R.styleable.navigation_leftView);
        mRightResourceId = mTypedArray.getResourceId(R.styleable.navigation_rightView, 0);
        mRightStrin = mTypedArray.getString(R.styleable.navigation_rightView);
        mTypedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // With this as the root and attaching, inflate returns this bar, so mInflate and the
        // background set on it refer to the bar itself.
        mInflate = LayoutInflater.from(context).inflate(R.layout.myactionbar, this);
        mTvTile = mInflate.findViewById(R.id.tv_top_name);
        mRl = mInflate.findViewById(R.id.rl);
        mTvBackLeft = mInflate.findViewById(R.id.tv_back_left);
        mTvBackRight = mInflate.findViewById(R.id.tv_back_right);
        mIvBackLeft = mInflate.findViewById(R.id.iv_back_left);
        mIvBackRight = mInflate.findViewById(R.id.iv_back_right);
        mTvTile.setText(mTitleString);
        mTvTile.setTextColor(mTitleColor);
        mRl.setBackgroundColor(mRlColor);
        mInflate.setBackgroundColor(mRlColor);
        // The image is shown whenever an id exists or there is no text, so an absent attribute
        // still takes the image branch.
        if (mLeftResourceId != 0 || TextUtils.isEmpty(mLeftStrin)) {
            mIvBackLeft.setVisibility(VISIBLE);
            mTvBackLeft.setVisibility(GONE);
            mIvBackLeft.setImageResource(mLeftResourceId);
        } else {
            mTvBackLeft.setVisibility(VISIBLE);
            mIvBackLeft.setVisibility(GONE);
            mTvBackLeft.setText(mLeftStrin);
        }
        if (mRightResourceId != 0 || TextUtils.isEmpty(mRightStrin)) {
            mIvBackRight.setVisibility(VISIBLE);
            mTvBackRight.setVisibility(GONE);
            mIvBackRight.setImageResource(mRightResourceId);
        } else {
            mTvBackRight.setVisibility(VISIBLE);
            mIvBackRight.setVisibility(GONE);
            mTvBackRight.setText(mRightStrin);
        }
        // Each of the four side views reports to this class, which forwards the click in onClick.
        mTvBackLeft.setOnClickListener(this);
        mTvBackRight.setOnClickListener(this);
        mIvBackLeft.setOnClickListener(this);
        mIvBackRight.setOnClickListener(this);

    }

    /**
     * Null or empty titles are ignored here, unlike setTitleStrin.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            mTvTile.setText(title);
    }

    private MyActionBar.OnClickListener onClickListener;

    /**
     * This overloads rather than overrides View.setOnClickListener because the parameter is the
     * nested interface; onClick calls it only for the four side views.
     */
    public void setOnClickListener(MyActionBar.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // All four side views forward the same way, so the listener must tell them apart with
        // view.getId(). Other ids do nothing, and a null listener drops the click.
        switch (view.getId()) {
            case R.id.iv_back_left:
                if (onClickListener != null)
                    onClickListener.clickListener(view);
                break;
            case R.id.iv_back_right:
                if (onClickListener != null)
                    onClickListener.clickListener(view);
                break;
            case R.id.tv_back_left:
                if (onClickListener != null)
                    onClickListener.clickListener(view);
                break;
            case R.id.tv_back_right:
                if (onClickListener != null)
                    onClickListener.clickListener(view);
                break;
        }
    }

    public interface OnClickListener {
        void clickListener(View view);
    }


    /**
     * Only the text changes; whether the right text button or image is visible stays as initView
     * chose.
     */
    public void setTvRight(String text) {
        mRightStrin = text;
        mTvBackRight.setText(text);
    }
    public String getTvRight() {
        return mTvBackRight.getText().toString();
    }

    /**
     * Searches the whole bar for the id; an id that is not found is ignored.
     */
    public void setVisibility(int id, boolean visible) {
        View child = mInflate.findViewById(id);
        if (child != null) {
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTitleStrin(String title){
        mTitleString = title;
        mTvTile.setText(mTitleString);
    }
}
