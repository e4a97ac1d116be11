/*
 * Shows one of two fixed help lists in the shared list layout, chosen by the type string given to
 * newInstance. The type is kept in a plain field, and onCreateView reads it to pick both the title
 * and the array.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;

/**
 * A page of HelpAct: type "1" login help, "2" question help.
 */
public class HelpFragment extends Fragment {

    private static final String[] LOGIN_HELP = {
            "忘记密码：在登录页点击“忘记密码”，通过手机验证码重设密码。",
            "收不到验证码：请确认手机号填写正确，稍后重新获取。",
            "第三方登录：首次使用QQ或微信登录需要绑定手机号。"};
    private static final String[] QUESTION_HELP = {
            "题目有误：在答题页点击“纠错”提交反馈。",
            "查看解析：交卷后可在报告页查看每道题的解析。",
            "错题集：答错的题目会自动加入错题集，便于复习。"};

    private String type;

    public static HelpFragment newInstance(String type) {
        HelpFragment fragment = new HelpFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        // Only the exact string "1" selects login help; any other value, null included, shows the
        // question help.
        boolean login = "1".equals(type);
        ((TextView) view.findViewById(R.id.frag_title)).setText(login ? "登录问题" : "题目问题");
        ListView list = view.findViewById(R.id.frag_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                login ? LOGIN_HELP : QUESTION_HELP));
        return view;
    }
}
