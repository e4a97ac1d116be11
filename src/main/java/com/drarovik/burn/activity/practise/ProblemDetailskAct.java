/*
 * Shows a list of topics passed in through the intent as a swipeable pager, one page per topic,
 * opening at the given position. onCreate reads the extras, binds the views and then wires the
 * listeners and adapter. showTopic fills the header (question type, shared stem, favourite state)
 * for the current page; it runs once at start-up and again from the page-change listener. The
 * previous and next buttons move the pager one step and swap arrow images, so an arrow pointing
 * past either end shows its normal drawable. The error-report label forwards the current topic to
 * MeAnswerAct.
 */
package com.drarovik.burn.activity.practise;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.CustomViewPager;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.RichText;

import java.util.ArrayList;
import java.util.List;

public class ProblemDetailskAct extends BaseActivity {

    private ImageButton backButton;
    private TextView topNameText;
    private TextView topTimeText;
    private LinearLayout shareStemLayout;
    private RichText shareStemText;
    private TextView optTypeText;
    private TextView showSizeText;
    private TextView sizeText;
    private CustomViewPager viewPager;
    private ImageButton leftButton;
    private LinearLayout sheetLayout;
    private LinearLayout collectionLayout;
    private ImageView collectionIcon;
    private TextView collectionText;
    private LinearLayout submitLayout;
    private ImageButton rightButton;
    private LinearLayout bottomLayout;


    /**
     * Index of the page shown first, taken from the "pos" extra; it is 0 when that extra is
     * absent.
     */
    private int startPosition;
    /**
     * Starts empty but readIntent replaces it with the list from the "data" extra. The adapter,
     * the arrow logic and showTopic all index into it.
     */
    private List<TopicBean> topics = new ArrayList<>();


    private void findViews(){
        backButton = findViewById(R.id.iv_top_left);
        topNameText = findViewById(R.id.tv_top_name);
        topTimeText = findViewById(R.id.tv_top_time);
        shareStemLayout = findViewById(R.id.ll_share_stem);
        shareStemText = findViewById(R.id.tv_share_stem);
        optTypeText = findViewById(R.id.tv_opt_type);
        showSizeText = findViewById(R.id.tv_show_size);
        sizeText = findViewById(R.id.tv_size);
        viewPager = findViewById(R.id.pager);
        leftButton = findViewById(R.id.ib_left);
        sheetLayout = findViewById(R.id.ll_sheet);
        collectionLayout = findViewById(R.id.ll_collection);
        collectionIcon = findViewById(R.id.iv_collection);
        collectionText = findViewById(R.id.tv_collection);
        submitLayout = findViewById(R.id.ll_submit);
        rightButton = findViewById(R.id.ib_right);
        bottomLayout = findViewById(R.id.ll_bottom);
        bottomLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        backButton.setOnClickListener(v -> finish());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int pos) {
                int current = viewPager.getCurrentItem();
                showTopic(current);
                // Arrow images follow the page index: the first page dims the left arrow, the last
                // dims the right, and any other lights both. With a single topic the first-page
                // branch wins because it is checked first.
                if (current == 0) {
                    leftButton.setImageResource(R.drawable.left_normal);
                    rightButton.setImageResource(R.drawable.right_press);
                } else if (current == topics.size() - 1) {
                    rightButton.setImageResource(R.drawable.right_normal);
                    leftButton.setImageResource(R.drawable.left_press);
                } else {
                    leftButton.setImageResource(R.drawable.left_press);
                    rightButton.setImageResource(R.drawable.right_press);
                }
                // The position label is 1-based: index 0 shows "1" and index 4 shows "5".
                showSizeText.setText(current + 1 + "");
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // At index 0 there is no earlier page, so only the arrows are reset and the pager
                // stays where it is.
                if (current == 0) {
                    leftButton.setImageResource(R.drawable.left_normal);
                    rightButton.setImageResource(R.drawable.right_press);
                } else {
                    // These images describe the page being left. Moving the pager fires the
                    // page-change listener, which redraws the arrows for the new page.
                    if (current == topics.size() - 1) {
                        rightButton.setImageResource(R.drawable.right_normal);
                        leftButton.setImageResource(R.drawable.left_press);
                    } else {
                        leftButton.setImageResource(R.drawable.left_press);
                        rightButton.setImageResource(R.drawable.right_press);
                    }
                    // This is reached only when current > 0, so the target index is never negative.
                    viewPager.setCurrentItem(current - 1);
                }
            }
        });

        rightButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                int current = viewPager.getCurrentItem();
                // Mirrors the left button: on the last page it only resets the arrows, otherwise
                // it steps forward one page.
                if (current == topics.size() - 1) {
                    rightButton.setImageResource(R.drawable.right_normal);
                    leftButton.setImageResource(R.drawable.left_press);
                } else {
                    if (current == 0) {
                        leftButton.setImageResource(R.drawable.left_normal);
                        rightButton.setImageResource(R.drawable.right_press);
                    } else {
                        leftButton.setImageResource(R.drawable.left_press);
                        rightButton.setImageResource(R.drawable.right_press);
                    }
                    viewPager.setCurrentItem(current + 1);
                }
            }
        });
        topTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The report screen opens only when the label holds exactly this prompt text and
                // the current index is inside the list. Any other state shows a toast instead.
                if ("试题有误？".equals(topTimeText.getText()) && viewPager.getCurrentItem() < topics.size()) {
                    Bundle bundle = new Bundle();
                    // The current topic goes under the "data" key; putSerializable requires
                    // TopicBean to be Serializable.
                    bundle.putSerializable("data", topics.get(viewPager.getCurrentItem()));
                    openActivity(MeAnswerAct.class, bundle);
                } else {
                    ToastUtils.show("暂无试题！");
                }
            }
        });
        // One page per topic: stem, options, answer and analysis.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return topics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TopicBean topic = topics.get(position);
                // Page text is the stem (empty when null) and a blank line, then each option
                // prefixed with 'A' plus its index. Options [x, y, z] read "A. x", "B. y", "C. z",
                // followed by the answer and the analysis.
                StringBuilder text = new StringBuilder(topic.getStem() == null ? "" : topic.getStem()).append("\n");
                for (int i = 0; topic.getOptions() != null && i < topic.getOptions().size(); i++) text.append("\n").append((char) ('A' + i)).append(". ").append(topic.getOptions().get(i));
                text.append("\n\n正确答案：").append(topic.getAnswer()).append("\n解析：").append(topic.getAnalysis() == null ? "" : topic.getAnalysis());
                TextView page = new TextView(ProblemDetailskAct.this);
                page.setPadding(32, 16, 32, 16);
                page.setText(text);
                // The view is added to the container and also returned as the page key. That is
                // why isViewFromObject compares by identity and destroyItem removes the key
                // itself.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The header is filled here for the starting page instead of relying on the page-change
        // listener. That listener need not fire when the start position is already the current
        // item, for example 0.
        viewPager.setCurrentItem(startPosition);
        showTopic(startPosition);
        // Total count label; the 1-based position label beside it is set by the page-change
        // listener.
        sizeText.setText( topics.size() + "" );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initListeners, because the adapter count and the first
        // showTopic call use topics and startPosition.
        readIntent();
        findViews();
        initListeners();

    }

    private void readIntent() {
        // Unchecked cast of the serialized extra. If "data" is absent, topics becomes null rather
        // than an empty list.
        topics = (List<TopicBean>) getIntent().getSerializableExtra("data");
        startPosition = getIntent().getIntExtra("pos", 0);

    }

    private void showTopic(int pos) {
        // pos must be a valid index into topics. A type outside 1 to 5 leaves the type label
        // empty.
        TopicBean topic = topics.get(pos);
        int type = topic.getType();
        String stem = topic.getShare_stem();
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "单项选择题";
                break;
            case 2:
                typeName = "多项选择题";
                break;
            case 3:
                typeName = "不定项选择题";
                break;
            case 4:
                typeName = "判断题";
                break;
            case 5:
                typeName = "问答题";
                break;
            default:
                break;
        }

        // The shared stem block appears only for a non-empty string and is rendered through
        // RichText. Null or empty hides the whole block.
        if (!TextUtils.isEmpty(stem)) {
            shareStemLayout.setVisibility(View.VISIBLE);
            shareStemText.setRichText(stem);
        } else {
            shareStemLayout.setVisibility(View.GONE);
        }
        optTypeText.setText(typeName);

        // A favourites value of 1 means collected; any other value shows the uncollected text and
        // icon.
        if (topic.getFavorites() == 1) {
            collectionText.setText("已收藏");
            collectionIcon.setImageResource(R.drawable.ic_collection_check);
        } else {
            collectionText.setText("未收藏");
            collectionIcon.setImageResource(R.drawable.ic_collection_normal);
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.layout_collection_hmework;
    }
}
