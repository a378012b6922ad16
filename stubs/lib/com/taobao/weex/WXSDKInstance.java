package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Weex's WXSDKInstance. There is no JS engine and no renderer: render() hands the
 * listener (onViewCreated, then onRenderSuccess, posted to the main thread) a plain TextView that
 * names the page it was asked to render (the "url" of the init data, else the page name).
 * The bridge half a page would use is here: callModuleMethod(module, method, args...) calls a
 * module registered with WXSDKEngine.registerModule the way a page's script does, on one module
 * object per instance and module name (created on first use, with mWXSDKInstance set).
 * A uiThread method called off the main thread is posted to it; other methods run on the
 * calling thread (Weex would use its JS thread).
 */
public class WXSDKInstance {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private IWXRenderListener mRenderListener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        String page = pageName;
        try {
            JSONObject init = new JSONObject(jsonInitData);
            if (init.has("url")) {
                page = init.getString("url");
            }
        } catch (Exception ignored) {
            // no init data: the page name is shown
        }
        final TextView view = new TextView(mContext);
        view.setText("Weex page: " + page);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.onViewCreated(WXSDKInstance.this, view);
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /**
     * Calls the @JSMethod methodName (taking args.length arguments) of the module registered as
     * moduleName, as a page's script does through the bridge. Arguments are passed as given
     * (Map, String, JSCallback, ...).
     */
    public void callModuleMethod(String moduleName, String methodName, final Object... args) {
        final WXModule module = getModule(moduleName);
        Method found = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(JSMethod.class)
                    && m.getParameterTypes().length == args.length) {
                found = m;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no @JSMethod " + moduleName + "." + methodName + " with " + args.length + " arguments");
        }
        final Method method = found;
        if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(module, method, args);
                }
            });
        } else {
            invoke(module, method, args);
        }
    }

    private synchronized WXModule getModule(String moduleName) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> type = WXSDKEngine.getModule(moduleName);
            if (type == null) {
                throw new IllegalArgumentException("no module registered as " + moduleName);
            }
            try {
                module = type.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }

    private static void invoke(WXModule module, Method method, Object[] args) {
        try {
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        mRenderListener = null;
        synchronized (this) {
            mModules.clear();
        }
    }
}
