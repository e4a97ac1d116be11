/*
 * Renders the account tab: a header with the avatar and a line with the name and phone, above a
 * fixed list of account entries. Being logged in is judged only by a non-empty app random id from
 * App. show uses it to choose between the user's details and a login prompt, and the header taps
 * use it to choose between the avatar viewer and the login screen. The header is refreshed in
 * onResume from stored values, and again on each LoginEvent with the event's values. Touches on
 * the list are reported to the hosting activity when it implements ScrollListener.
 */
package com.drarovik.burn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarovik.burn.R;
import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.me.AboutUsAct;
import com.drarovik.burn.activity.me.CurrentVersionAct;
import com.drarovik.burn.activity.me.HeadImgMagnifyAct;
import com.drarovik.burn.activity.me.HelpAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.SuggestAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.event.LoginEvent;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人 tab: the user's avatar, nickname and phone (or the login entry) and the "me" screens.
 */
public class UserCentreFragment extends Fragment {

    /** Implemented by MainTabAct, which keeps the last y for its first-login guide. */
    public interface ScrollListener {
        /**
         * Receives the raw screen coordinates of each touch on the list.
         */
        void onDragPosition(float x, float y);
    }

    /**
     * The first six labels line up with SCREENS, the seventh opens the comment list and the eighth
     * logs out, so both arrays and open must change together.
     */
    private static final String[] ENTRIES = {"个人资料", "我的订单", "意见反馈", "帮助", "关于我们", "当前版本", "我的评论", "退出登录"};
    private static final Class<?>[] SCREENS = {PersonalDataAct.class, MeOrderAct.class, SuggestAct.class,
            HelpAct.class, AboutUsAct.class, CurrentVersionAct.class};

    private TextView userText;
    private ImageView avatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_centre, container, false);
        userText = view.findViewById(R.id.tv_user);
        avatar = view.findViewById(R.id.iv_avatar);
        userText.setOnClickListener(v -> {
            if (!isLoggedIn()) LoginAct.start(getActivity());
        });
        avatar.setOnClickListener(v -> {
            if (isLoggedIn()) {
                startActivity(new Intent(getActivity(), HeadImgMagnifyAct.class).putExtra("headUrl", App.getAvatarUrl()));
            } else {
                LoginAct.start(getActivity());
            }
        });
        ListView list = view.findViewById(R.id.lv_entries);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ENTRIES));
        list.setOnItemClickListener((parent, v, position, id) -> open(position));
        list.setOnTouchListener((v, event) -> {
            if (getActivity() instanceof ScrollListener) {
                ((ScrollListener) getActivity()).onDragPosition(event.getRawX(), event.getRawY());
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and delivers
            // clicks.
            return false;
        });
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return, e.g. after logging in or out.
        show(App.getAvatarUrl(), AnalyticsUtil.getInstance(getActivity()).getString("nickname"));
    }

    /** PersonalDataAct posts after an upload or a save (before storing it), which may end after this tab resumed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // An empty picture falls back to App's avatar url, and a null nickname falls back to the
        // stored one; a non-null nickname is passed on as it is.
        show(StringUtils2.isEmpty(event.userPic) ? App.getAvatarUrl() : event.userPic,
                event.nickname != null ? event.nickname : AnalyticsUtil.getInstance(getActivity()).getString("nickname"));
    }

    private void show(String avatarUrl, String name) {
        if (isLoggedIn()) {
            // The name and the phone sit on two lines, and an empty name is replaced by a fixed
            // placeholder.
            userText.setText((StringUtils2.isEmpty(name) ? "未设置昵称" : name) + "\n" + App.getPhone());
        } else {
            userText.setText("登录 / 注册");
        }
        if (isLoggedIn() && !StringUtils2.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool())).into(avatar);
        } else {
            // Clearing first drops any load still bound to the view, so a late image cannot
            // replace the default avatar set on the next line.
            Glide.clear(avatar);
            avatar.setImageResource(R.mipmap.mrtx);
        }
    }

    private boolean isLoggedIn() {
        return !StringUtils2.isEmpty(App.getAppRandomId());
    }

    private void open(int position) {
        // Positions 0 to 5 index SCREENS directly, and 6, equal to its length, opens the comment
        // list. Anything past that, which with eight entries is only position 7, logs out.
        if (position < SCREENS.length) {
            startActivity(new Intent(getActivity(), SCREENS[position]));
            return;
        }
        if (position == SCREENS.length) {
            CommonListActiviy.startCommonList(getActivity(), CommonListActiviy.MY_COMMENT);
            return;
        }
        // 退出登录: App keeps the user in its own store, so saving an empty user clears the session id;
        // the profile is cleared too, so the next user does not see it.
        App.saveUser("", "", "", "", "", "", "");
        // Every profile key is blanked in the AnalyticsUtil store, the same store that onResume
        // reads the nickname from.
        for (String key : App.PROFILE_KEYS) AnalyticsUtil.getInstance(getActivity()).putString(key, "");
        // The islogout extra marks this launch of LoginAct as coming from a logout.
        startActivity(new Intent(getActivity(), LoginAct.class).putExtra("islogout", true));
    }
}
