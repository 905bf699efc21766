package com.allatia.shanqi.mvp.contract;

import android.net.Uri;

import java.io.File;

/**
 * 校园认证: what the campus authentication screen and its presenter say to each other.
 */
public interface AuthContract {

    interface AuthContractView {
        /**
         * success is true only when the server answered resultCode "200".
         */
        void onAuthFinished(boolean success);

        /** type 0: the student card, 1: the card in hand. */
        void openImagePicker(int type);

        void showMessage(String message);

        void hideLoading2();

        File resolveImageFile(Uri uri);

        void showBackHomeDialog();
    }
}
