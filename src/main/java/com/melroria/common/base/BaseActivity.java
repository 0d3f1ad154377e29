package com.melroria.common.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.common.data.mode.UserPrivacyModule;
import com.melroria.common.data.volley.NetworkError;
import com.melroria.common.data.volley.ServerError;
import com.melroria.common.data.volley.TimeoutError;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.common.widgets.dialog.ReLoginDialogCommon;
import com.melroria.common.widgets.dialog.ToastDialog;
import com.melroria.module.login.Login;

/**
 * Base of the app's activities: request results through ResultHandler, the title bar, the
 * empty-state panel and the error rules of BaseFragmentNoToken.
 */
public class BaseActivity extends FragmentActivity {

    private View nullParent;

    /**
     * Passes SUCCESS and FAILED messages on with the request code it was made with.
     */
    public class ResultHandler extends Handler {
        private int netNum;

        public ResultHandler(int netNum) {
            this.netNum = netNum;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseFragmentNoToken.SUCCESS:
                    try {
                        successHandle(msg.obj, netNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BaseFragmentNoToken.FAILED:
                    failedHandle(msg.obj, netNum);
                    break;
            }
        }
    }

    protected void successHandle(Object obj, int netNum) throws Exception {

    }

    /**
     * Does nothing here: a screen handles its failures itself, as Register does with checkError.
     */
    protected void failedHandle(Object obj, int netNum) {

    }

    /**
     * The rules of BaseFragmentNoToken.checkError.
     */
    public void checkError(VolleyError err) {
        if (err instanceof TimeoutError || err instanceof ServerError || err instanceof NetworkError) {
            showText("网络连接不可用");
            setNull();
        } else if (err != null && err.getCode() == 70000) {
            startActivity(new Intent(this, Login.class));
        } else if (err != null && err.getCode() == 80000) {
            reLogin(this);
        }
    }

    /**
     * Tells the user that a later log-in replaced theirs; OK clears what is kept of them and
     * opens Login.
     */
    public static void reLogin(final Activity activity) {
        new ReLoginDialogCommon(activity).setMessage("您的账号已掉线，请重新登录。").setDialogClick("确定", "取消", new ReLoginDialogCommon.DialogClick() {
            @Override
            public void okClick(ReLoginDialogCommon dialogCommon) {
                // On confirm: runs the module with 258, clears the token, then opens
                // login.
                UserPrivacyModule userPrivacyModule = new UserPrivacyModule(new Handler());
                userPrivacyModule.execute(258);
                App.getInstance().setToken("");
                Intent i = new Intent(activity, Login.class);
                activity.startActivity(i);
                dialogCommon.dismiss();
            }

            @Override
            public void cancelClick(ReLoginDialogCommon dialogCommon) {
                dialogCommon.dismiss();
            }
        }).show();
    }

    /**
     * Shows the empty-state panel, whose refresh runs nullClick; a layout without one does nothing.
     */
    protected void setNull() {
        nullParent = findViewById(R.id.rl_null);
        if (nullParent != null) {
            nullParent.setVisibility(View.VISIBLE);
            nullParent.findViewById(R.id.ll_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nullClick();
                }
            });
        }
    }

    protected void nullClick() {
        nullParent.setVisibility(View.GONE);
    }

    /**
     * Shows msg at the bottom for 1000 ms.
     */
    public void showText(String msg) {
        final ToastDialog toastDialog = new ToastDialog(this, msg);
        toastDialog.getWindow().setGravity(Gravity.BOTTOM);
        toastDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    toastDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * The title bar: a left image (back_button for 0) that closes the screen, the title, and a
     * right image unless it is 0.
     */
    protected void setTitleImg(int left, String titles, int right) {
        TextView leftName = (TextView) findViewById(R.id.tv_title_left);
        leftName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setImage(leftName, left == 0 ? R.drawable.back_button : left, true);
        ((TextView) findViewById(R.id.tv_title)).setText(titles);
        if (right != 0) setImage((TextView) findViewById(R.id.tv_title_right), right, false);
    }

    private void setImage(TextView view, int image, boolean left) {
        Drawable drawable = getResources().getDrawable(image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(left ? drawable : null, null, left ? null : drawable, null);
        view.setVisibility(View.VISIBLE);
    }
}
