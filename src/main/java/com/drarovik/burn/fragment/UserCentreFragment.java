package com.drarovik.burn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.me.AboutUsAct;
import com.drarovik.burn.activity.me.CurrentVersionAct;
import com.drarovik.burn.activity.me.HelpAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.SuggestAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.StringUtils2;

/**
 * 个人 tab: the user's name and phone (or a login entry) and the "me" screens.
 */
public class UserCentreFragment extends Fragment {

    /** Implemented by MainTabAct, which keeps the last y for its first-login guide. */
    public interface ScrollListener {
        void onDragPosition(float x, float y);
    }

    private static final String[] ENTRIES = {"个人资料", "我的订单", "意见反馈", "帮助", "关于我们", "当前版本", "退出登录"};
    private static final Class<?>[] SCREENS = {PersonalDataAct.class, MeOrderAct.class, SuggestAct.class,
            HelpAct.class, AboutUsAct.class, CurrentVersionAct.class};

    private TextView header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        header = view.findViewById(R.id.frag_title);
        header.setOnClickListener(v -> {
            if (!isLoggedIn()) LoginAct.start(getActivity());
        });
        ListView list = view.findViewById(R.id.frag_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ENTRIES));
        list.setOnItemClickListener((parent, v, position, id) -> open(position));
        list.setOnTouchListener((v, event) -> {
            if (getActivity() instanceof ScrollListener) {
                ((ScrollListener) getActivity()).onDragPosition(event.getRawX(), event.getRawY());
            }
            return false;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return, e.g. after logging in or editing the profile.
        if (isLoggedIn()) {
            String name = AnalyticsUtil.getInstance(getActivity()).getString("nickname");
            String phone = App.getPhone();
            header.setText((StringUtils2.isEmpty(name) ? "未设置昵称" : name) + "\n" + (phone == null ? "" : phone));
        } else {
            header.setText("登录 / 注册");
        }
    }

    private boolean isLoggedIn() {
        return !StringUtils2.isEmpty(App.getAppRandomId());
    }

    private void open(int position) {
        if (position < SCREENS.length) {
            startActivity(new Intent(getActivity(), SCREENS[position]));
            return;
        }
        // 退出登录: App keeps the user in its own store, so saving an empty user clears the session id.
        App.saveUser("", "", "", "", "", "", "");
        startActivity(new Intent(getActivity(), LoginAct.class).putExtra("islogout", true));
    }
}
