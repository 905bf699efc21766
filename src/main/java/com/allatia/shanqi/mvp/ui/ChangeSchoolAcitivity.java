/*
 * Shows a list of schools fetched from the server and saves the one tapped. onCreate binds views,
 * hooks an adapter to the shared schoolList and then starts the request; the response callback
 * fills that list from the resultContent array and tells the adapter to redraw. A tap copies the
 * chosen school's code and name into AppConfig and closes the screen, and the header's back area
 * closes it without a choice.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.http.HttpManager;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.common.adapter.BaseListAdapter;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.model.bean.ChangeSchoolBean;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校
 */
public class ChangeSchoolAcitivity extends BaseAppComActivity implements AdapterView.OnItemClickListener {

  @BindView(R.id.tvHeadTitle)
  TextView mTvHeadTitle;
  @BindView(R.id.lv_school)
  ListView mLvSchool;
  /**
   * The adapter is built on this same list, so appending here and notifying the adapter updates
   * the rows.
   */
  private  ArrayList<ChangeSchoolBean>      schoolList = new ArrayList<>();
  private  SchoolAdapter                   adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_school);
    ButterKnife.bind(this);

    mTvHeadTitle.setText("选择学校");

    adapter = new SchoolAdapter(context, schoolList);
    mLvSchool.setAdapter(adapter);
    mLvSchool.setOnItemClickListener(this);
    loadSchools();
  }

  private void loadSchools() {
    // The request carries no parameters.
    ArrayList<String> params = new ArrayList<>();

    HttpManager.RequestManager.INSTANCE.getClient().request(context, ApiUrls.SCHOOL_LIST, params,
        new JsonCallback<JSONObject>() {
          @Override
          public void onCancel() {
            super.onCancel();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }

          @Override
          public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            LogUtils.log("changeschool", response.toString());

            try {
              // A missing resultContent array throws JSONException, caught below, so the list
              // stays as it was.
              JSONArray jsonArray = response.getJSONArray("resultContent");
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // optString gives an empty string for a missing key, so each entry still yields a
                // bean; "value" is stored as the school code.
                String name = jsonObject.optString("name");
                String code = jsonObject.optString("value");
                ChangeSchoolBean bean = new ChangeSchoolBean(name, code);
                // Entries are appended to what the list already holds, not replacing it.
                schoolList.add(bean);
              }
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
  }

  //学校列表适配器
  public class SchoolAdapter extends BaseListAdapter<ChangeSchoolBean> {

    public SchoolAdapter(Context mContext, List<ChangeSchoolBean> mList) {
      super(mContext, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A row is inflated only when no view is offered for reuse; the ViewHolder kept in the tag
      // holds the TextView, so recycled rows skip findViewById.
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.item_changeschool, null);
        holder = new ViewHolder();
        holder.schoolName = (TextView) convertView.findViewById(R.id.tv_schoolname);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      ChangeSchoolBean schoolBean = items.get(position);
      holder.schoolName.setText(schoolBean.getSchoolName());

      return convertView;
    }

    private class ViewHolder {
      TextView schoolName;
    }
  }

  //保存选中的学校
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // schoolList backs the adapter, so position i is the tapped row's bean; its code and name go
    // into AppConfig's static fields before the screen closes.
    ChangeSchoolBean schoolBean = schoolList.get(i);
    if (schoolBean != null) {
      AppConfig.schoolCode = schoolBean.getSchoolCode();
      AppConfig.schoolName = schoolBean.getSchoolName();
      finish();
    }
  }

  //关闭
  @OnClick(R.id.layoutLeft)
  public void onClick() {
    // The header back area closes the screen without changing the stored school.
    finish();
  }
}
