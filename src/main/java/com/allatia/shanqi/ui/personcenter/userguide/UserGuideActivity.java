/*
 * User-guide list: each title in the user_guide_titles array becomes a Guide paired with a page
 * URL, and the list is shown through GuideAdapter. Tapping a row opens GuideItemActivity with that
 * entry's title and url as extras. The guides list is filled once in onCreate and read by both the
 * adapter and the click listener.
 */
package com.allatia.shanqi.ui.personcenter.userguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.GuideAdapter;
import com.allatia.shanqi.model.bean.Guide;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.mvp.ui.GuideItemActivity;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户指南：各篇标题(随应用发布的字符串数组)，点击打开对应页面。
 */
public class UserGuideActivity extends BaseAppComActivity {

    /**
     * Entries keep array order and the ListView gets no header views, so a row's click position is
     * its index here.
     */
    private List<Guide> guides = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.user_guide);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 第 i 篇的页面地址为 GUIDE_PAGE_URL?id=i(从 1 开始)
        String[] titles = getResources().getStringArray(R.array.user_guide_titles);
        for (int i = 0; i < titles.length; i++) {
            // With three titles, the URLs end in ?id=1, ?id=2 and ?id=3; titles and ids stay
            // paired by position.
            guides.add(new Guide(titles[i], ApiUrls.GUIDE_PAGE_URL + "?id=" + (i + 1)));
        }
        ListView listView = (ListView) findViewById(R.id.lvGuide);
        listView.setAdapter(new GuideAdapter(guides, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras use the plain keys title and url.
                Intent intent = new Intent(UserGuideActivity.this, GuideItemActivity.class);
                intent.putExtra("title", guides.get(position).getTitle());
                intent.putExtra("url", guides.get(position).getUrl());
                startActivity(intent);
            }
        });
    }
}
