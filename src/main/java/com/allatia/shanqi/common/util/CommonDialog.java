package com.allatia.shanqi.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatia.shanqi.R;

/**
 * 普通的dialog <br>
 * 支持换车和更换两个按钮<br/>
 */
public class CommonDialog extends Dialog {

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Builds a CommonDialog from the arguments supplied to this builder.
     * {@link #create()} does not show the dialog.
     * 根据提供的参数创建 CommonDialog
     */
    public static class Builder{
        private Context context;
        // title
        private String title;

        // content message
        // 内容信息
        private String message;

        // sub title
        // 副标题
        private String subtitle;

        // exchange text
        // 换车
        private String exchangeText;

        // change text
        private String changeText;

        // know text
        // 确定文字
        private String knowText;

        // know Image text
        // 确定文字
        private String knowImageText;

        // alt know text
        private String altKnowText;

        // exchange  button
        /**
         * The listener interface for receiving exchange events. 换车 监听接口
         */
        private OnClickListener exchangeListener;

        /**
         * The listener interface for receiving change events.
         * 更换 监听接口
         */
        private OnClickListener changeListener;

        /**
         * The listener interface for receiving know events.
         */
        private OnClickListener knowListener;

        /**
         * The listener interface for receiving altKnow events.
         */
        private OnClickListener altKnowListener;
        private OnClickListener knowImageListener;

        private OnClickListener cancelListener;

        // concert view
        // 内容视图
        private View contentView;

        /**
         * Instantiates a new builder.
         *
         * @param context current context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the message.
         *
         * @param message message
         * @return Builder
         */
        @NonNull
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the message.
         *
         * @param message message id
         * @return Builder
         */
        @NonNull
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast throws ClassCastException if the string
            // resource carries styling spans.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Sets the title.
         *
         * @param title title id
         * @return Builder
         */
        @NonNull
        public Builder setTitle(int title) {
            // Same cast as setMessage(int): a styled title resource makes it throw.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置副标题
         */
        @NonNull
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Set the Dialog title from String.
         *
         * @param title title
         * @return Builder
         */
        @NonNull
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         *
         * @param v content view
         * @return Builder
         */
        @NonNull
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the exchange  button resource and click listener.
         *
         * @param listener the button resource and listener
         * @return Builder
         */
        @NonNull
        public Builder setExchangeButton(String text,
                                         final OnClickListener listener) {
            this.exchangeText = text;
            this.exchangeListener = listener;
            return this;
        }

        /**
         * Set the change button resource and click listener.
         *
         * @param listener the button resource and listener
         * @return Builder
         */
        @NonNull
        public Builder setChangeButton(String message,final OnClickListener listener) {
            this.changeText = message;
            this.changeListener = listener;
            return this;
        }

        /**
         * Set the know button resource and click listener.
         *
         * @param listener the button resource and listener
         * @return Builder
         */
        @NonNull
        public Builder setKnowButton(String message,final OnClickListener listener) {
            this.knowText = message;
            this.knowListener = listener;
            return this;
        }
        /**
         * Set the know image button resource and click listener.
         *
         * @param listener the button resource and listener
         * @return Builder
         */
        @NonNull
        public Builder setKnowImageButton(String message,final OnClickListener listener) {
            this.knowImageText = message;
            this.knowImageListener = listener;
            return this;
        }

        /**
         * Set the alternative know button resource and click listener.
         *
         * @param text     button text.
         * @param listener the button resource and listener
         * @return Builder
         */
        @NonNull
        public Builder setAltKnowButton(String text,final OnClickListener listener) {
            this.altKnowText = text;
            this.altKnowListener = listener;
            return this;
        }

        /**
         * Creates the dialog.
         *
         * @return CommonDialog
         */
        @NonNull
        public CommonDialog create() {
            // The dialog is not cancelable, so the back key does not dismiss it; only a button
            // listener that calls dismiss on the dialog can close it.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme

            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            dialog.setCancelable(false);
            // Inflating with a null parent means the root layout params from the XML are dropped;
            // the WRAP_CONTENT params supplied below stand in for them.
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the exchange button
            if (exchangeText != null) {
                // The exchange button switches to the two-button row by hiding onechange and
                // showing twochange.
                layout.findViewById(R.id.onechange).setVisibility(View.GONE);
                layout.findViewById(R.id.twochange).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.exchangeBike)).setText(exchangeText);
                // set the confirm button
                if (exchangeListener != null) {
                    ((TextView) layout.findViewById(R.id.exchangeBike))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Exchange reports BUTTON_POSITIVE, and every other button
                                    // reports BUTTON_NEGATIVE, so a shared listener can tell
                                    // exchange apart from the rest only by this value.
                                    exchangeListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }
            if (changeText != null){
                ((TextView) layout.findViewById(R.id.change)).setText(changeText);
                // set the confirm button
                if (changeListener != null) {
                    ((TextView) layout.findViewById(R.id.change))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            // Any of the know, alt-know or image-know texts forces the single-button row, which
            // overrides the two-button row set up for exchange. All three write into the same
            // "know" view, so when several are set, the block that runs last decides the text and
            // the click listener: image-know wins over alt-know, and alt-know wins over know.
            if (knowText != null){
                layout.findViewById(R.id.imageView3).setVisibility(View.GONE);
                layout.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

                layout.findViewById(R.id.twochange).setVisibility(View.GONE);
                layout.findViewById(R.id.onechange).setVisibility(View.VISIBLE);

                ((TextView) layout.findViewById(R.id.know)).setText(knowText);
                // set the cancel button
                if (knowListener != null) {
                    ((TextView) layout.findViewById(R.id.know))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                            knowListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            // The alt-know block shows imageView4 but never hides imageView1. If know was also
            // set, both images stay visible.
            if (altKnowText != null){
                // set the cancel button
                ((TextView) layout.findViewById(R.id.know)).setText(altKnowText);
                layout.findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.imageView3).setVisibility(View.GONE);
                layout.findViewById(R.id.twochange).setVisibility(View.GONE);
                layout.findViewById(R.id.onechange).setVisibility(View.VISIBLE);
                if (altKnowListener != null) {
                    ((TextView) layout.findViewById(R.id.know))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    altKnowListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            // Like the alt-know block, this shows imageView6 but leaves any image made visible by
            // an earlier block in place.
            if (knowImageText != null){
                // set the cancel button
                ((TextView) layout.findViewById(R.id.know)).setText(knowImageText);
                layout.findViewById(R.id.imageView6).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.imageView3).setVisibility(View.GONE);
                layout.findViewById(R.id.twochange).setVisibility(View.GONE);
                layout.findViewById(R.id.onechange).setVisibility(View.VISIBLE);
                if (knowImageListener != null) {
                    ((TextView) layout.findViewById(R.id.know))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    knowImageListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }

            // set the message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            // This replaces the content that addContentView attached above, so the layout ends up
            // installed through setContentView and loses the WRAP_CONTENT params.
            dialog.setContentView(layout);

            return dialog;

        }
    }
}
