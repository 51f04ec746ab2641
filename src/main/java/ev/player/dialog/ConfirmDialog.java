/*
 * Builds a two-button confirmation dialog from a message and optional button texts and listeners.
 * Builder setters only store values and return the builder for chaining. create inflates the
 * layout and applies those values, so setters called after create don't change that dialog. create
 * does not show the dialog.
 */
package ev.player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

public class ConfirmDialog extends BaseDialog  {

    /**
     * Reached through Builder.create.
     */
    protected ConfirmDialog(Context context) {
        super(context, R.style.Dialog, -1);
    }

    public static class Builder{
        private Context context;
        private String message;
        /**
         * View fields live on the builder, so each create call overwrites them with the newest
         * dialog's views.
         */
        private TextView messageText;
        private String positiveButtonText;
        private String negativeButtonText;
        private Button okButton;
        private Button cancelButton;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context){
            this.context=context;
        }

        //设置提示信息
        public Builder setMessage(String message){
            this.message=message;
            return this;
        }
        //从资源文件中设置提示信息
        public Builder setMessage(int messageId){
            // Resolves the resource text at once with the builder's context.
            this.message=(String) context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener positiveButtonClickListener){
            this.positiveButtonText=(String)context.getText(resId);
            this.positiveButtonClickListener=positiveButtonClickListener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener){
            this.positiveButtonText=positiveButtonText;
            this.positiveButtonClickListener=positiveButtonClickListener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener negativeButtonClickListener){
            this.negativeButtonText=(String)context.getText(resId);
            this.negativeButtonClickListener=negativeButtonClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener){
            this.negativeButtonText=negativeButtonText;
            this.negativeButtonClickListener=negativeButtonClickListener;
            return this;
        }

        public ConfirmDialog create(){
            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setContentView(R.layout.dialog_confirm);
            messageText = (TextView)confirmDialog.findViewById(R.id.tv_info);
            messageText.setText(message);
            okButton = (Button)confirmDialog.findViewById(R.id.btn_sure);

            // An empty or null text keeps the label defined in the layout.
            if (!TextUtils.isEmpty(positiveButtonText)){
                //设置“确定”按钮的显示文本
                okButton.setText(positiveButtonText);
            }

            // Without a listener the button gets no click handler and does nothing. The listeners
            // don't close the dialog; the caller must do that.
            if (positiveButtonClickListener != null){
                //设置“确定”按钮的点击事件
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes 1 as which; the negative button passes 2, so a shared listener
                        // can tell the two apart.
                        positiveButtonClickListener.onClick(confirmDialog, 1);
                    }
                });
            }

            cancelButton = (Button)confirmDialog.findViewById(R.id.btn_cancel);

            if (negativeButtonClickListener != null){
                //设置“取消”按钮的点击事件
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeButtonClickListener.onClick(confirmDialog, 2);
                    }
                });
            }

            if (!TextUtils.isEmpty(negativeButtonText)){
                //设置“取消”按钮的显示文本
                cancelButton.setText(negativeButtonText);
            }
            // Returned unshown; call show on it.
            return confirmDialog;
        }
    }
}
