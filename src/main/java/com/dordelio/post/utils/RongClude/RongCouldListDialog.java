/*
 * Builds a two-option dialog from a fixed layout. The Builder collects a label and a click
 * listener for each option. create() inflates the layout, fills in or hides each option's text
 * view, and wires clicks so the listener runs first and the dialog then closes. The builder keeps
 * the dialog from the latest create() in a field, which lets Customdismiss close it later.
 */
package com.dordelio.post.utils.RongClude;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordelio.post.R;

/**
 * Dialog弹窗
 */
public class RongCouldListDialog extends Dialog {

	public RongCouldListDialog(Context context) {
		super(context);
	}

	/**
	 * create() uses this form with the Dialog style, so the builder's dialogs always carry that
	 * theme.
	 */
	public RongCouldListDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String conversationListSetTopText;
		private String conversationListRemoveText;
		private DialogInterface.OnClickListener conversationListSetTopClickListener;
		private DialogInterface.OnClickListener conversationListRemoveClickListener;
		private View contentView;
		/**
		 * Null until create() runs, then the latest dialog. The click handlers and Customdismiss
		 * both read it.
		 */
		private RongCouldListDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog content view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder conversationListSetTop(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// getText yields a CharSequence, so this cast holds only when the resource resolves to
			// a String.
			this.conversationListSetTopText = (String) context.getText(positiveButtonText);
			this.conversationListSetTopClickListener = listener;
			return this;
		}

		/**
		 * The text decides visibility in create(): a null text hides this option even when a
		 * listener is given.
		 */
		public Builder conversationListSetTop(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.conversationListSetTopText = positiveButtonText;
			this.conversationListSetTopClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder ConversationListRemove(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.conversationListRemoveText = (String) context.getText(negativeButtonText);
			this.conversationListRemoveClickListener = listener;
			return this;
		}

		public Builder ConversationListRemove(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.conversationListRemoveText = negativeButtonText;
			this.conversationListRemoveClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 * 
		 * @return
		 */
		public RongCouldListDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new RongCouldListDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_list_layout, null);
			// The layout is inflated with no parent, so these MATCH_PARENT/WRAP_CONTENT params are
			// what size it when it is first added to the window.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView conversation_list_set_top = (TextView) layout.findViewById(R.id.conversation_list_set_top);
			TextView conversation_list_remove = (TextView) layout.findViewById(R.id.conversation_list_remove);
			LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.content);
			// set the confirm button
			if (conversationListSetTopText != null) {
				conversation_list_set_top.setText(conversationListSetTopText);
				if (conversationListSetTopClickListener != null) {
					conversation_list_set_top.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The listener sees the dialog before it is dismissed. Because the
							// handler reads the builder's dialog field when clicked, a second
							// create() makes it act on the newer dialog.
							conversationListSetTopClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				conversation_list_set_top.setVisibility(View.GONE);
			}
			// set the cancel button
			if (conversationListRemoveText != null) {
				conversation_list_remove.setText(conversationListRemoveText);
				if (conversationListRemoveClickListener != null) {
					conversation_list_remove.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Same order as the top option, but reporting BUTTON_NEGATIVE so one
							// listener can tell the two options apart.
							conversationListRemoveClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				conversation_list_remove.setVisibility(View.GONE);
			}
			// setContentView clears the window's content container and adds the same layout again,
			// so it ends up as the only content view.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Does nothing before create() has run or once the dialog is no longer showing, so it can
		 * be called at any time.
		 */
		public void Customdismiss() {
			if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
		}
	}
}
