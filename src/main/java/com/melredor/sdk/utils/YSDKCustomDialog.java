/*
 * Builds non-cancelable dialogs from layouts, styles and view ids looked up by name through
 * ResourceHelper. A caller creates a Builder, stores the click listeners with setPositiveButton,
 * then calls createCommon for the four-button service layout or create for the two-button
 * permission layout. Each create call makes a new dialog, inflates its layout, finds the buttons
 * and attaches a handler only for each listener that is not null. Every handler disables its own
 * button before forwarding the click with the dialog and BUTTON_POSITIVE, whichever button was
 * pressed.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YSDKCustomDialog extends Dialog {

	public YSDKCustomDialog(Context context) {
        super(context);
    }
	
    public YSDKCustomDialog(Context context, int theme) {
        super(context, theme);
    }
	
    /**
     * The listeners come from setPositiveButton; the dialog, layout and button fields are replaced
     * on every create or createCommon call.
     */
    public static class Builder {
		private TextView btn_cancel;
		private TextView btn_ok;
		private TextView btn_textService;
		private TextView btn_textPrivacy;
		private View layout;
		private YSDKCustomDialog dialog;
		private String msg = "";
		private String title = "";
		private String layoutId;
		private Context context;
		private DialogInterface.OnClickListener OnOkClickListener;
		private DialogInterface.OnClickListener OnCancelClickListener;
		private DialogInterface.OnClickListener OnServiceClickListener;
		private DialogInterface.OnClickListener OnPrivacyClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, String layout, String tTitle, String message) {
			this.context = context;
			this.layoutId = layout;
			this.title = tTitle;
			this.msg = message;
		}

		/**
		 * Replaces all four listeners in one call. Passing null for one leaves that button without
		 * a click handler in the built dialog.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener, DialogInterface.OnClickListener mOnServiceClickListener, DialogInterface.OnClickListener mOnPrivacyClickListener) {
			this.OnOkClickListener = oklistener;
			this.OnCancelClickListener = cancellistener;
			this.OnServiceClickListener = mOnServiceClickListener;
			this.OnPrivacyClickListener = mOnPrivacyClickListener;
			return this;
		}

		/**
		 * Same storing as the overload above; create only wires the OK and cancel listeners, while
		 * createCommon wires all four.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener, DialogInterface.OnClickListener mOnServiceClickListener, DialogInterface.OnClickListener mOnPrivacyClickListener) {
			this.OnOkClickListener = oklistener;
			this.OnCancelClickListener = cancellistener;
			this.OnServiceClickListener = mOnServiceClickListener;
			this.OnPrivacyClickListener = mOnPrivacyClickListener;
			return this;
		}

		/**
		 * Builds the dialog from the service layout, which has OK, cancel, service-text and
		 * privacy-text buttons.
		 */
		public YSDKCustomDialog createCommon() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				// The style and the layout are found by name at run time; a lookup failure is
				// caught and printed by the handler below.
				dialog = new YSDKCustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
				layout = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_service_dialog"), null);
				// Fills the width and wraps the height of the content.
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btn_ok = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
				btn_cancel = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
				btn_textService = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_textService"));
				btn_textPrivacy = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_textPrivacy"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (OnOkClickListener != null) {
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The button turns itself unclickable before the listener runs, so
						// repeated taps cannot fire the listener twice.
						btn_ok.setClickable(false);
						// Each button reports BUTTON_POSITIVE, so callers tell the buttons apart
						// by which listener was called, not by the which argument.
						OnOkClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (OnCancelClickListener != null) {
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btn_cancel.setClickable(false);
						OnCancelClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (OnServiceClickListener != null) {
				btn_textService.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btn_textService.setClickable(false);
						OnServiceClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (OnPrivacyClickListener != null) {
				btn_textPrivacy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btn_textPrivacy.setClickable(false);
						OnPrivacyClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			//The back key does not close the dialog
			dialog.setCancelable(false);
			//Touches outside the dialog do not close it
			dialog.setCanceledOnTouchOutside(false);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Builds the dialog from the permission layout, with only OK and cancel buttons; the
		 * cancel label is set in code after inflation.
		 */
		public YSDKCustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				dialog = new YSDKCustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
				layout = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_permission_dialog"), null);
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btn_ok = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
				btn_cancel = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
				btn_cancel.setText("取消");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same one-shot wiring as createCommon: the button disables itself, then reports
			// BUTTON_POSITIVE.
			if (OnOkClickListener != null) {
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btn_ok.setClickable(false);
						OnOkClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (OnCancelClickListener != null) {
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						btn_cancel.setClickable(false);
						OnCancelClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			//Touches outside the dialog do not close it
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(layout);
			return dialog;
		}
    }
}
