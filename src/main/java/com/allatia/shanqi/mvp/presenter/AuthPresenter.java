/*
 * Drives campus authentication. The two pick methods ask the attached view to open the image
 * picker with type 0 or 1. submit posts the GlobalState user id together with the given fields to
 * CAMPUS_AUTH_URL. Network failure and server reply both end in finished, which hides loading,
 * reports the result and, on success, offers the dialog back home. The view may be detached by the
 * time a reply arrives, so every view call checks for null first.
 */
package com.allatia.shanqi.mvp.presenter;

import android.content.Context;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.HttpRequest;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.base.BasePresenter;
import com.allatia.shanqi.mvp.contract.AuthContract;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园认证: picks the two card photos through the screen and posts the campus authentication
 * (name, number, school and the two photos) to the server.
 */
public class AuthPresenter extends BasePresenter<AuthContract.AuthContractView> {

    /**
     * Used for toasts, which still show after the view has detached.
     */
    private final Context context;

    public AuthPresenter(Context context) {
        this.context = context;
    }

    public void pickStudentCard() {
        if (getView() != null) {
            // Type 0 is the student card; pickInHandCard sends 1 for the card in hand.
            getView().openImagePicker(0);
        }
    }

    public void pickInHandCard() {
        if (getView() != null) {
            getView().openImagePicker(1);
        }
    }

    /**
     * The two photo arguments are sent as the strings given; this method uploads no files itself.
     */
    public void submit(String name, String number, String schoolId, String studentCardUrl, String inHandCardUrl) {
        if (getView() != null) {
            // The message is shown before the request starts; finished removes the loading view
            // through hideLoading2.
            getView().showMessage("提交中");
        }
        Map<String, String> params = new HashMap<String, String>();
        // Taken from GlobalState, so it is the empty string if no user id was ever set.
        params.put("userId", GlobalState.userId);
        params.put("name", name);
        params.put("number", number);
        params.put("schoolId", schoolId);
        params.put("studentCard", studentCardUrl);
        params.put("inHandCard", inHandCardUrl);
        new HttpRequest(ApiUrls.CAMPUS_AUTH_URL, params).execute(new HttpRequest.HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failure: a generic error toast, then the flow ends as not passed.
                ToastUtils.showShortRes(context, R.string.http_error);
                finished(false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("校园认证", "" + response);
                boolean passed = false;
                try {
                    JSONObject object = new JSONObject(response);
                    // Passed only when resultCode equals "200". It is set before resultMsg is
                    // read, so a reply with code 200 but no resultMsg still counts as passed, only
                    // without the toast.
                    passed = "200".equals(object.getString("resultCode"));
                    ToastUtils.showShort(context, object.getString("resultMsg"));
                } catch (JSONException e) {
                    // Unparsable JSON or a missing resultCode leaves passed false, and the flow
                    // still reaches finished below.
                    e.printStackTrace();
                }
                finished(passed);
            }
        });
    }

    private void finished(boolean passed) {
        // Reads the view once so the null check and the calls that follow use the same reference.
        AuthContract.AuthContractView view = getView();
        if (view != null) {
            view.hideLoading2();
            view.onAuthFinished(passed);
            // The back-home dialog appears only after a successful authentication.
            if (passed) {
                view.showBackHomeDialog();
            }
        }
    }
}
