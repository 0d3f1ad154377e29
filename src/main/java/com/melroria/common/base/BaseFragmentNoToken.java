/*
 * Base fragment for screens that keep one inflated root view across view rebuilds, set up a shared
 * title bar, and show a refresh panel when the network is down or a request fails. Subclasses
 * supply the layout id, initView and initData. onCreateView inflates once and calls initView;
 * onActivityCreated then calls initData and checks connectivity. Request results arrive as
 * Messages on a ResultHandler, which passes successes to successHandle and failures to
 * failedHandle, whose default hands them to checkError. A receiver registered in onCreate and
 * unregistered in onDestroy ends the process when the system reports a home-key press.
 */
package com.melroria.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroria.R;
import com.melroria.common.data.volley.Cache;
import com.melroria.common.data.volley.NetworkError;
import com.melroria.common.data.volley.ServerError;
import com.melroria.common.data.volley.TimeoutError;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.common.data.volley.toolbox.DiskBasedCache;
import com.melroria.common.data.volley.toolbox.ImageLoader;
import com.melroria.common.data.volley.volleyUtils.BitmapUtil;
import com.melroria.common.utils.NetworkUtil;
import com.melroria.common.widgets.dialog.ToastDialog;
import com.melroria.module.login.Login;

import java.io.File;

/**
 * baseFragmentNoToken
 */
public abstract class BaseFragmentNoToken extends Fragment {
    /**
     * Inflated once and reused; onCreateView detaches it from any earlier parent before returning
     * it again.
     */
    protected View rootView;
    protected View titleParent;
    private FragmentManager fragmentManager;
    /**
     * Message.what codes that ResultHandler switches on; any other value is ignored.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    /**
     * Stays null until setNull has run and found R.id.rl_null in the layout.
     */
    private View nullParent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the hosting activity, so onDestroy must unregister it from that same
        // activity. The receiver field already exists here because instance field initializers run
        // at construction.
        getActivity().registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    //homekey监听
    private  BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey"; // home key
        String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "reason" extra tells a home-key press apart from the recent-apps button; the
            // branch for the recent-apps button is empty.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // home key处理点
                    System.exit(0);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // long press the home key or the 'recent apps' button处理点

                }
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //无缓存时加载布局
        if (rootView == null) {
            // Keeping rootView across onCreateView calls keeps its child views when the fragment's
            // view is rebuilt.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        //已经添加过了
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to its old container. Adding a view that already
        // has a parent throws IllegalStateException, so it is removed first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initView runs on every onCreateView, including when rootView is reused, so subclass
        // setup must tolerate being applied to the same views again.
        initView(rootView);
        fragmentManager = getFragmentManager();
        return rootView;
    }

    protected abstract void initView(View rootView);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before the connectivity check, so any request it starts is issued whatever
        // the check below finds.
        initData();
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            setNull();
        } else {
            // Hides the panel only if an earlier setNull found it; otherwise the field is null and
            // nothing changes.
            if (nullParent != null) nullParent.setVisibility(View.GONE);
        }
    }

    protected abstract void initData();

    public abstract int getLayoutId();


    /**
     * Timeout, server and network errors all show the same message and the empty panel. Otherwise,
     * code 70000 opens Login and 80000 goes through BaseActivity.reLogin. A null error or any
     * other code does nothing.
     */
    public void checkError(VolleyError err) {
        if (err != null) {
            // 即超时错误
            if (err instanceof TimeoutError) {
                showText("网络连接不可用");
                setNull();
            }
            // 服务器返回错误
            else if (err instanceof ServerError) {
                showText("网络连接不可用");
                setNull();
            }
            // 无网络时的错误
            else if (err instanceof NetworkError) {

                showText("网络连接不可用");
                setNull();
            } else if (err.getCode() == 70000) {

                startActivity(new Intent(getActivity(), Login.class));
            } else if (err.getCode() == 80000) {
                BaseActivity.reLogin(getActivity());
            }

        }
    }

    protected void setNull() {
        // Looked up on every call, so setNull does nothing for layouts without R.id.rl_null; the
        // refresh listener is set again each time, replacing the previous one.
        nullParent = findViewById(R.id.rl_null);
        if (nullParent != null) {
            nullParent.setVisibility(View.VISIBLE);
            // Requires the panel to contain R.id.ll_refresh as a LinearLayout.
            LinearLayout refresh = (LinearLayout) nullParent.findViewById(R.id.ll_refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nullClick();
                }
            });
        }
    }

    /**
     * Only hides the panel; nothing is reloaded unless a subclass overrides this.
     */
    protected void nullClick() {
        nullParent.setVisibility(View.GONE);
    }

    public void makeText(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a ToastDialog at the bottom of the window and dismisses it after 1000 ms. The Handler
     * is bound to the calling thread's Looper, so this must run on a thread that has one, normally
     * the main thread. Any exception from dismiss is printed and dropped.
     */
    public void showText(String msg) {
        final ToastDialog toastDialog = new ToastDialog(getActivity(), msg);
        toastDialog.getWindow().setGravity(Gravity.BOTTOM);
        toastDialog.show();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    toastDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        handler.postDelayed(runnable, 1000);// 打开定时器，执行操作
    }

    /**
     * Routes through the hosting activity, so this throws NullPointerException if the fragment is
     * not attached.
     */
    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * Each instance carries the netNum given at construction and passes it back to successHandle
     * or failedHandle, so one fragment can tell several requests apart. As an inner class it holds
     * a reference to the fragment.
     */
    public class ResultHandler extends Handler {
        private int netNum = -1;

        public ResultHandler(int netNum) {
            this.netNum = netNum;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    try {
                        // Exceptions from a subclass's successHandle are printed and swallowed,
                        // while failedHandle is called without a guard.
                        successHandle(msg.obj, netNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case FAILED:
                    failedHandle(msg.obj, netNum);
                    break;
            }
        }
    }

    protected void successHandle(Object obj, int netNum) throws Exception {

    }

    protected void failedHandle(Object obj, int netNum) {
        // Every FAILED message must carry a VolleyError or null; any other object in msg.obj
        // throws ClassCastException.
        checkError((VolleyError) obj);
    }

    /**
     * Fills the title bar R.id.rl_title with text: the left view finishes the activity and the
     * right view calls rightClick. Does nothing if the layout lacks the title bar. Needs rootView,
     * so call it after onCreateView.
     */
    protected void setTitleNames(String lefts, String titles, String rights) {
        titleParent = rootView.findViewById(R.id.rl_title);
        if (titleParent != null) {
            TextView leftName = (TextView) titleParent.findViewById(R.id.tv_title_left);
            leftName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            setTitles(lefts, leftName);

            TextView titleName = (TextView) titleParent.findViewById(R.id.tv_title);
            setTitles(titles, titleName);

            TextView rightName = (TextView) titleParent.findViewById(R.id.tv_title_right);
            rightName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClick();
                }
            });

            setTitles(rights, rightName);
        }
    }

    /**
     * Works like setTitleNames, but the side views get drawables. A left value of 0 falls back to
     * R.drawable.back_button. A right value of 0 leaves the right view as it is, with its click
     * listener still set.
     */
    protected void setTitleImg(int left, String titles, int right) {
        titleParent = rootView.findViewById(R.id.rl_title);
        if (titleParent != null) {
            TextView leftName = (TextView) titleParent.findViewById(R.id.tv_title_left);

            leftName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            setLeftImg(left, leftName);
            TextView titleName = (TextView) titleParent.findViewById(R.id.tv_title);
            setTitles(titles, titleName);
            TextView rightName = (TextView) titleParent.findViewById(R.id.tv_title_right);
            rightName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClick();
                }
            });
            setRightImg(right, rightName);
        }
    }

    protected void rightClick() {

    }

    private void setLeftImg(int leftImg, TextView view) {
        if (leftImg == 0) leftImg = R.drawable.back_button;
        if (view != null) {
            Drawable drawable = getResources().getDrawable(leftImg);
            // setCompoundDrawables draws with the drawable's current bounds, which start empty, so
            // they are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(drawable, null, null, null);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setRightImg(int rightImg, TextView view) {
        if (view != null) {
            if (rightImg != 0) {
                Drawable drawable = getResources().getDrawable(rightImg);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setCompoundDrawables(null, null, drawable, null);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null and empty names both hide the view. For example, setTitleNames(null, "x", "") shows
     * only the centre title.
     */
    private void setTitles(String name, TextView tvTitleName) {
        if (name != null) {
            if (!name.isEmpty()) {
                tvTitleName.setText(name);
                tvTitleName.setVisibility(View.VISIBLE);
            } else {
                tvTitleName.setVisibility(View.GONE);
            }
        } else {
            tvTitleName.setVisibility(View.GONE);
        }
    }

    /**
     * Valid only after onCreateView has set rootView.
     */
    protected View findViewById(int resourceId) {
        return rootView.findViewById(resourceId);
    }


    /**
     * Disk-backed image cache keyed by URL. getBitmap decodes the stored bytes on every hit and
     * returns null on a miss; putBitmap stores the bytes from BitmapUtil.convertBitmapToBytes.
     */
    public class DiskBitmapCache extends DiskBasedCache implements ImageLoader.ImageCache {
        public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        public DiskBitmapCache(File cacheDir) {
            super(cacheDir);
        }

        @Override
        public Bitmap getBitmap(String url) {
            Cache.Entry cacheData = get(url);
            if (cacheData == null)
                return null;

            byte[] data = cacheData.data;
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            Cache.Entry cacheData = new Cache.Entry();
            cacheData.data = BitmapUtil.convertBitmapToBytes(bitmap);
            put(url, cacheData);
        }

    }

    /**
     * In-memory image cache. Because sizeOf is not overridden, maxSize counts entries, so
     * BitmapCache(20) holds 20 bitmaps whatever their byte size.
     */
    public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The fragment is still attached during
        // onDestroy, so getActivity() returns the same activity.
        getActivity().unregisterReceiver(mHomeKeyEventReceiver);
    }
}
