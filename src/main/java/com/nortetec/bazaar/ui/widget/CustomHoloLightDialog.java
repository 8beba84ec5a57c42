/*
 * A Dialog that ignores the back key, together with a Builder that collects an icon, two titles, a
 * message, up to two buttons and a cancelable flag, then inflates a custom layout in create.
 * create hides each part of the layout whose value was not supplied. Each button click calls its
 * listener with the dialog and the standard button constant, then dismisses the dialog. create
 * returns the dialog without showing it.
 */
package com.nortetec.bazaar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortetec.bazaar.R;

public class CustomHoloLightDialog extends Dialog {

    public CustomHoloLightDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomHoloLightDialog(Context context) {
        // Uses the app's dialog theme; Builder.create always goes through this constructor.
        this(context, R.style.Theme_dialog);
    }

    public CustomHoloLightDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The empty body means the back key neither cancels nor dismisses the dialog, whatever the
     * Builder's cancelable flag says.
     */
    @Override
    public void onBackPressed() {

    }

    public static class Builder {
        /**
         * Defaults to true and is applied to the dialog at the end of create.
         */
        private boolean cancelable = true;
        private Context context;
        private String title;
        private String message;
        /**
         * Second title shown in its own area of the layout; when it is set, create hides the
         * divider view.
         */
        private String title2;
        private Drawable icon;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int rid) {
            // Loads the drawable at once, so the Builder's context must already be usable when
            // this is called.
            this.icon = context.getResources().getDrawable(rid);

            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            // The cast expects a plain string resource; for a resource with styling, getText
            // returns a CharSequence that is not a String.
            this.message = (String) context.getText(messageId);
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);

            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setTitle2(int titleId) {
            this.title2 = (String) context.getText(titleId);

            return this;
        }

        public Builder setTitle2(String title) {
            this.title2 = title;

            return this;
        }


        /**
         * Text and listener are set together, and a later call replaces both.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(textId);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(textId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置dialog是否可以取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomHoloLightDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomHoloLightDialog dialog = new CustomHoloLightDialog(context);
            View layout = inflater.inflate(R.layout.custom_holo_light_dialog, null);

            // Must come before setContentView below, because a window feature cannot be requested
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The title bar disappears only when there is neither an icon nor a title; otherwise
            // each missing one is hidden on its own, e.g. an icon with an empty title shows just
            // the icon.
            if(icon == null && TextUtils.isEmpty(title)) {
                View titlebar = layout.findViewById(R.id.custom_holo_light_dialog_title_bar);
                titlebar.setVisibility(View.GONE);
            } else {
                ImageButton iconButton = (ImageButton)layout.findViewById(R.id.custom_holo_light_dialog_icon);
                if(icon != null) {
                    iconButton.setBackgroundDrawable(icon);
                } else {
                    iconButton.setVisibility(View.GONE);
                }

                TextView titleText = (TextView)layout.findViewById(R.id.custom_holo_light_dialog_title);
                if(!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }


            // The second title and the divider replace each other: a second title hides the
            // divider, and without one its whole content area is hidden.
            if(!TextUtils.isEmpty(title2)) {
                TextView titleText2 = (TextView)layout.findViewById(R.id.custom_holo_light_dialog_title2);
                titleText2.setText(title2);

                View dividerView = layout.findViewById(R.id.custom_holo_light_divider);
                dividerView.setVisibility(View.GONE);
            } else {
                View titleContentView = layout.findViewById(R.id.custom_holo_light_dialog_title_content);
                titleContentView.setVisibility(View.GONE);
            }



            TextView messageText = (TextView)layout.findViewById(R.id.custom_holo_light_dialog_message_content);
            if(!TextUtils.isEmpty(message)) {
                messageText.setText(message);
            } else {
                messageText.setVisibility(View.GONE);
            }

            // The buttons test for null, not emptiness, so an empty label still shows a blank
            // button. A null label hides the button and the shared button divider, so either
            // button alone can hide that divider.
            if(positiveButtonText != null) {
                ((TextView)layout.findViewById(R.id.custom_holo_light_dialog_button_positive))
                        .setText(positiveButtonText);
                // With text but no listener, the button is shown but has no click handler, so
                // tapping it does not dismiss the dialog.
                if(positiveButtonClickListener != null) {
                    ((TextView)layout.findViewById(R.id.custom_holo_light_dialog_button_positive))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener runs before dismiss, so it still sees the
                                    // dialog showing.
                                    positiveButtonClickListener
                                            .onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.custom_holo_light_dialog_button_positive)
                        .setVisibility(View.GONE);
                layout.findViewById(R.id.custom_holo_light_dialog_button_divider)
                        .setVisibility(View.GONE);
            }


            if(negativeButtonText != null) {
                ((TextView)layout.findViewById(R.id.custom_holo_light_dialog_button_negative))
                        .setText(negativeButtonText);
                if(negativeButtonClickListener != null) {
                    ((TextView)layout.findViewById(R.id.custom_holo_light_dialog_button_negative))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener
                                            .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.custom_holo_light_dialog_button_negative)
                        .setVisibility(View.GONE);
                layout.findViewById(R.id.custom_holo_light_dialog_button_divider)
                        .setVisibility(View.GONE);
            }


            dialog.setCancelable(cancelable);

            dialog.setContentView(layout);
            // Showing the returned dialog is left to the caller.
            return dialog;
        }
    }
}
