/*
 * Lets the user edit and save a nickname. onCreate fills the field with the stored nickname, or
 * with the phone number when there is no distinct nickname. Saving checks the trimmed text and
 * then posts a signed request. A "200" result stores the new nickname in AppState and closes the
 * screen.
 */
package com.allatia.shanqi.activity.personcenter;

import okhttp3.Call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.config.ApiUrls;
import com.allatia.config.AppState;
import com.allatia.utils.SignUtils;
import com.allatia.utils.ToastUtil;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NikeNameActivity extends BaseAppComActivity {


    @Bind(R.id.tvHeadTitle)
    TextView mTvHeadTitle;
    @Bind(R.id.layoutLeft)
    LinearLayout mLayoutLeft;
    @Bind(R.id.tvRight)
    TextView mTvRight;
    @Bind(R.id.et_nikename)
    EditText mEtNikename;
    @Bind(R.id.close)
    LinearLayout mClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nike_name);
        // Must follow setContentView so the annotated views exist when they are bound.
        ButterKnife.bind(this);
        mTvRight.setText("保存");
        mTvRight.setTextColor(getResources().getColor(R.color.color333333));
        mTvHeadTitle.setText("昵称");
        // The stored nickname is shown only when it is non-empty and differs from the phone
        // number. Otherwise the phone number is used.
        if (!TextUtils.isEmpty(AppState.nickname)&&!AppState.phone.equals(AppState.nickname)) {
            mEtNikename.setText(AppState.nickname);
        }else{
           // An 11-character phone number keeps its first 3 and last 4 characters, so
           // "12345678901" becomes "123****8901". Any other length is shown unmasked.
           if (AppState.phone.length() == 11) {
                String head = AppState.phone.substring(0, 3);//号码头部3位
                String end = AppState.phone.substring(7, 11);//号码尾部4位
                mEtNikename.setText(head+"****"+end);
            } else{
               mEtNikename.setText(AppState.phone);
           }
        }
        // Puts the cursor after the prefilled text.
        mEtNikename.setSelection(mEtNikename.getText().length());
    }

    @OnClick({ R.id.layoutLeft, R.id.close,R.id.tvRight})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutLeft:
                finish();
                break;
            case R.id.close:
                mEtNikename.getText().clear();
                break;

            case R.id.tvRight:
                 // The text is trimmed, so input made only of spaces is rejected as empty.
                 String toUpdate = mEtNikename.getText().toString().trim();
                 if (TextUtils.isEmpty(toUpdate)) {
                    ToastUtil.show(this,"昵称不能为空噢！");
                    return;
                }
                 // Text equal to the stored nickname is not sent again.
                 if (AppState.nickname.equals(toUpdate)) {
                     ToastUtil.show(this,"昵称相同不能重复提交噢！");
                    return;
                }
                 updateNickname(toUpdate);
                break;
        }
    }
     /**
      * Signs the same userId, nickname and token pairs that are posted. If signing throws, an
      * empty sign is sent.
      */
     private void updateNickname(final String nickname ) {
         List<String> list = new ArrayList<>();
         try {
             list.add("userId="+AppState.userId);
             list.add("nickname="+nickname);
             list.add("token="+ AppState.token);
             String sign;
             try {
                 sign = SignUtils.getSign(list);
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
                 sign = "";
             }
             OkHttpUtils.post()
                     .url(ApiUrls.nicknameUrl)
                     .addParams("userId",AppState.userId)
                     .addParams("nickname",nickname)
                     .addParams("token",AppState.token)
                     .addParams("sign",sign)
                     .build()
                     .execute(new StringCallback() {
                         @Override
                         public void onError(Call call, Exception e, int id) {
                             // A failed request is only printed, so the screen stays open with no
                             // message to the user.
                             System.out.println(e);
                         }

                         public void onResponse(String response, int id) {
                             System.out.println(response);
                             try {
                                 JSONObject jsonObject = new JSONObject(response);
                                 // Only result code "200" changes AppState.nickname. Any other
                                 // code shows a failure toast, and an unparsable body is only
                                 // printed.
                                 if("200".equals(jsonObject.getString("resultCode"))){
                                     AppState.nickname  = nickname;
                                     ToastUtil.show(NikeNameActivity.this, "更新成功！");
                                     finish();
                                 } else {
                                     ToastUtil.show(NikeNameActivity.this, "更新失败！");
                                 }
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                         }
                     });
         } catch (Exception e) {
             e.printStackTrace();
         }
    }

}
