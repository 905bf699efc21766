/*
 * Collects a name, a number, a school and two card photos for campus authentication and hands them
 * to AuthPresenter for submission. Tapping either card image asks the presenter to pick that card.
 * openImagePicker launches a one-image picker with a request code for each card. onActivityResult
 * then shows the returned image and stores its URI string in studentCardUrl or inHandCardUrl. The
 * school name and code are read from shared AppConfig fields: the change-school row opens
 * ChangeSchoolAcitivity, and onResume re-reads AppConfig.schoolName every time the screen comes
 * back.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.dialog.ConfirmDialog;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.mvp.contract.AuthContract;
import com.allatia.shanqi.mvp.base.BaseMvpActivity;
import com.allatia.shanqi.mvp.base.BasePresenter;
import com.allatia.shanqi.mvp.presenter.AuthPresenter;
import com.allatia.shanqi.ui.main.MainActivity;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.utils.PicturePickerUtils;
import io.valuesfeng.picker.engine.GlideEngine;

import java.io.File;
import java.util.List;

public class TeaAndStuAuthenticationActivity extends BaseMvpActivity implements AuthContract.AuthContractView {
    private List<Uri> selectedUris;
    /*相册的回调码*/
    public static final int REQUEST_STUDENT_CARD = 1;
    public static final int REQUEST_INHAND_CARD = 2;
    @BindView(R.id.tvHeadTitle)
    TextView mTvHeadTitle;
    @BindView(R.id.approve)
    LinearLayout mApprove;
    @BindView(R.id.etName)
    EditText mEtName;
    @BindView(R.id.et_number)
    EditText mEtNumber;
    @BindView(R.id.iv_studentcard)
    ImageView mIvStudentcard;
    @BindView(R.id.iv_inhand_studentcard)
    ImageView mIvInhandStudentcard;
    @BindView(R.id.tv_school)
    TextView mTvSchool;

    //保存学生证的url
    private String studentCardUrl = null;
    //保存手持学生证的url
    private String inHandCardUrl = null;


    @Override
    protected BasePresenter createPresenter() {
        return buildAuthPresenter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTvHeadTitle.setText("校园认证");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teaandstuauthentication;
    }

    /**
     * Protected so a subclass can supply a different AuthPresenter; onClick casts presenter to
     * AuthPresenter, so whatever createPresenter returns must be one.
     */
    protected AuthPresenter buildAuthPresenter() {
        return new AuthPresenter(mContext);
    }

    @Override
    public void onAuthFinished(boolean success) {

    }

    /**
     * Type 0 opens the picker for the student card and type 1 for the in-hand card, each limited
     * to one image with the camera option on; any other value does nothing.
     */
    @Override
    public void openImagePicker(int type) {
        switch (type) {

            case 0:
                Picker.from(this)
                    .count(1)
                    .enableCamera(true)
                    .setEngine(new GlideEngine())
                    .forResult(REQUEST_STUDENT_CARD);
                break;
            case 1:
                Picker.from(this)
                    .count(1)
                    .enableCamera(true)
                    .setEngine(new GlideEngine())
                    .forResult(REQUEST_INHAND_CARD);
                break;
        }
    }

    /**
     * Routes the message through showLoading; hideLoading2 is the matching call that clears it.
     */
    @Override
    public void showMessage(String message) {
        showLoading(message);
    }

    @Override
    public void hideLoading2() {
        hideLoading();
    }

    /**
     * Only the first returned URI is used, which matches count(1) in openImagePicker. Each path is
     * logged, the first image is loaded into the matching ImageView with Glide, and its string
     * form is kept for the approve check and for submit. A result other than RESULT_OK leaves the
     * stored value unchanged, so an earlier pick survives a later cancelled one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_STUDENT_CARD:
                if (resultCode == RESULT_OK) {

                    // 获取返回的图片列表
                    List<Uri> pathList = PicturePickerUtils.obtainResult(data);
                    for (Uri path : pathList) {
                        Log.i("picture", path.getPath());
                    }
                    if (pathList.get(0) != null) {

                        Glide.with(mContext)
                            .load(pathList.get(0).toString())
                            .into(mIvStudentcard);
                    }
                    //返回图片的本地绝对路径
                    studentCardUrl = pathList.get(0).toString();
                }
                break;
            case REQUEST_INHAND_CARD:
                if (resultCode == RESULT_OK) {
                    // 获取返回的图片列表
                    List<Uri> pathList = PicturePickerUtils.obtainResult(data);
                    for (Uri path : pathList) {
                        Log.i("picture", path.getPath());
                    }
                    if (pathList.get(0) != null) {

                        Glide.with(mContext)
                            .load(pathList.get(0).toString())
                            .into(mIvInhandStudentcard);
                    }
                    inHandCardUrl = pathList.get(0).toString();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife.bind fills the @BindView fields and wires onClick through
        // TeaAndStuAuthenticationActivity_ViewBinding; the fields are null until this runs.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.layoutLeft, R.id.iv_studentcard, R.id.iv_inhand_studentcard, R.id.approve, R.id.ll_changeschool})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutLeft:
                // Resets the shared school name to the placeholder before leaving, so the next
                // visit's onResume shows the prompt again and the approve check treats the school
                // as unset.
                AppConfig.schoolName = "请选择学校名称";
                finish();
                break;
            case R.id.iv_studentcard:
                if (presenter != null) {
                    ((AuthPresenter) presenter).pickStudentCard();
                }
                break;
            case R.id.iv_inhand_studentcard://手持学生证
                if (presenter != null) {
                    ((AuthPresenter) presenter).pickInHandCard();
                }
                break;
            case R.id.approve:
                // Both text fields are trimmed, so input made only of spaces counts as empty and
                // fails the check below.
                String name = mEtName.getText().toString().trim();
                String number = mEtNumber.getText().toString().trim();
                // Every field must be non-empty and the school must not be the placeholder name;
                // the id sent is AppConfig.schoolCode.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)
                    || TextUtils.isEmpty(AppConfig.schoolName) || "请选择学校名称".equals(AppConfig.schoolName)
                    || TextUtils.isEmpty(inHandCardUrl) || TextUtils
                    .isEmpty(studentCardUrl)) {
                    ToastUtils.show(mContext, "请检查你的信息是否完整");
                } else {

                    if (presenter != null) {
                        ((AuthPresenter) presenter).submit(name, number, AppConfig.schoolCode, studentCardUrl, inHandCardUrl);
                    }
                }
                break;
            case R.id.ll_changeschool:
                // When the school screen closes, onResume refreshes mTvSchool from
                // AppConfig.schoolName.
                openActivity(mContext, ChangeSchoolAcitivity.class);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label turns black only once a real school is chosen; while the placeholder is set it
        // keeps the layout's color, and once black it stays black for the life of the view.
        if (!"请选择学校名称".equals(AppConfig.schoolName)) {
            mTvSchool.setTextColor(getResources().getColor(R.color.colorText_black));
        }
        mTvSchool.setText(AppConfig.schoolName);
    }

    /**
     * Queries the DATA column for the URI, moves to the first row and wraps the stored file-system
     * path in a File; the File is returned without checking that it exists.
     */
    @Nullable
    @Override
    public File resolveImageFile(Uri uri) {

        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(column_index);
        LogUtils.log("img_path", img_path);
        File file = new File(img_path);
        return file;

    }

    @Override
    public void showBackHomeDialog() {
        // Shows a ConfirmDialog with the argument "4" and opens MainActivity when the dialog's
        // click listener fires.
        new ConfirmDialog(this).show("4", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivity(mContext, MainActivity.class);
            }
        });

    }
}
